package cn.norvavio.stub.backend;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * Stand-in for the portal, account and company-settings servers (sign-in, session, security key,
 * app token, app-use records, public services, upgrade) and the push server.
 * Sign-in checks the seed's users; after three failed attempts for an account a captcha is asked
 * for. Tokens are random and kept in memory; the company settings name this server for every host.
 */
public final class PortalModule implements BackendServer.Module {

    /** The seed's latest version of the app, as the update server offers it, and its package. */
    private static final JsonObject LATEST = Seed.get().latestVersion;
    private static final byte[] LATEST_APK = AppMarketModule.apk("work");

    private static final Map<String, Long> SESSIONS = new ConcurrentHashMap<>();
    private static final Map<String, Long> APP_TOKENS = new ConcurrentHashMap<>();

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Integer> failures = new ConcurrentHashMap<>();
    private final Map<String, String> captchas = new ConcurrentHashMap<>();
    private static final Map<Long, Set<String>> subscriptions = new ConcurrentHashMap<>();
    private final Map<Long, List<Map<String, Object>>> appRecords = new ConcurrentHashMap<>();
    private final Map<String, LinkedBlockingQueue<Map<String, Object>>> pushQueues = new ConcurrentHashMap<>();

    /** The user signed in with this session token, or null. */
    public static Long userIdOf(String token) {
        return token == null ? null : SESSIONS.get(token);
    }

    @Override
    public void register(BackendServer server) {
        CloudModule.sessions = PortalModule::userIdOf;
        server.on("/portal/login", this::login);
        server.on("/portal/captcha", r -> captcha());
        server.on("/portal/logout", r -> {
            boolean known = SESSIONS.remove(String.valueOf(r.param("token"))) != null;
            return known ? ok() : error(-1000, "session expired");
        });
        server.on("/portal/session/check", r -> withUser(r, user -> ok()));
        server.on("/portal/company-settings/get", r -> withUser(r, user -> settings(r)));
        server.on("/portal/security-key/apply", r -> withUser(r, user -> ok("key", digest("sec:" + r.param("token")))));
        server.on("/portal/third-token/apply", r -> withUser(r, user -> ok("thirdToken", digest("third:" + r.param("token")))));
        server.on("/portal/app-token/apply", r -> withUser(r, user -> {
            // only the seed's apps are registered with the portal
            String appId = r.param("appid");
            if (Seed.get().apps.stream().noneMatch(app -> app.get("appid").getAsString().equals(appId))) {
                return error(-5001, "unknown app id");
            }
            String token = newToken();
            APP_TOKENS.put(token, user);
            return ok("token", token);
        }));
        server.on("/portal/user-key/apply", r -> {
            Long user = APP_TOKENS.get(String.valueOf(r.param("token")));
            return user == null ? error(-1001, "app token expired") : ok("key", digest("user:" + user + ":" + r.param("token")));
        });
        // the app's download page on this server (the screen sends no session)
        server.on("/portal/emmUrl/get", r -> ok("url", base(r) + "/emm/download"));
        server.on("/portal/personal-app/record", r -> withUser(r, user -> {
            String[] ids = String.valueOf(r.param("appid")).split(",");
            String[] versions = String.valueOf(r.param("version")).split(",");
            List<Map<String, Object>> list = appRecords.computeIfAbsent(user, u -> new ArrayList<>());
            for (int i = 0; i < ids.length; i++) {
                Map<String, Object> record = new LinkedHashMap<>();
                record.put("appid", ids[i]);
                record.put("version", i < versions.length ? versions[i] : "");
                record.put("type", r.param("type"));
                list.add(record);
            }
            return ok();
        }));
        server.on("/pubsvr/list", r -> withUser(r, user -> pubsvrList(user)));
        server.on("/pubsvr/get", r -> withUser(r, user -> {
            Map<String, Object> service = service(r.param("publicServiceId"), subscribed(user));
            return service == null ? error(-1, "no such service") : ok("pubsvr", BackendServer.GSON.toJson(service));
        }));
        server.on("/pubsvr/subscribe", r -> withUser(r, user -> {
            subscribed(user).addAll(ids(r.param("publicServiceIds")));
            return ok();
        }));
        server.on("/pubsvr/unsubscribe", r -> withUser(r, user -> {
            subscribed(user).removeAll(ids(r.param("publicServiceIds")));
            return ok();
        }));
        server.onPrefix(CloudModule.ACCOUNT + "/api/session/exchange/", r -> {
            List<String> segments = r.segments(CloudModule.ACCOUNT + "/api/session/exchange/");
            Long user = segments.isEmpty() ? null : SESSIONS.get(segments.get(0));
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("result", user == null ? "sessionNotFound" : "ok");
            if (user != null) {
                reply.put("userid", String.valueOf(user));
                reply.put("wps_sid", segments.get(0));
            }
            return json(reply);
        });
        server.on(CloudModule.FILE + "/latestversion", r -> {
            Map<String, Object> reply = new LinkedHashMap<>();
            if (!"wpswork_android".equals(r.param("type"))) {
                reply.put("result", "unknownType");
                return json(reply);
            }
            reply.put("result", "ok");
            reply.put("version", LATEST.get("version").getAsString());
            reply.put("description", LATEST.get("description").getAsString());
            reply.put("url", base(r) + "/download/work-" + LATEST.get("version").getAsString() + ".apk");
            reply.put("md5", AppMarketModule.md5(LATEST_APK));
            return json(reply);
        });
        server.on("/download/work-" + LATEST.get("version").getAsString() + ".apk",
                r -> BackendServer.Reply.bytes(LATEST_APK, "application/vnd.android.package-archive"));
        // The push server: a device fetches its messages with the company's push secret, either
        // held until one arrives (wait) or at once (poll); the company's servers queue them (send).
        server.on("/push/wait", r -> pushKeyValid(r) ? pushMessages(r.param("device"), Integer.parseInt(r.param("timeout"))) : BackendServer.Reply.status(403, "bad push key"));
        server.on("/push/poll", r -> pushKeyValid(r) ? pushMessages(r.param("device"), 0) : BackendServer.Reply.status(403, "bad push key"));
        server.on("/push/send", r -> {
            if (!pushKeyValid(r)) {
                return BackendServer.Reply.status(403, "bad push key");
            }
            Map<String, Object> message = new LinkedHashMap<>();
            message.put("title", r.param("title"));
            message.put("text", r.param("text"));
            pushQueue(r.param("device")).add(message);
            return ok();
        });
    }

    private static boolean pushKeyValid(BackendServer.Request r) {
        return Seed.get().company.pushSecret.equals(r.header("X-Push-Key"));
    }

    private LinkedBlockingQueue<Map<String, Object>> pushQueue(String device) {
        return pushQueues.computeIfAbsent(String.valueOf(device), d -> new LinkedBlockingQueue<>());
    }

    private BackendServer.Reply pushMessages(String device, int timeoutSeconds) throws InterruptedException {
        List<Map<String, Object>> messages = new ArrayList<>();
        Map<String, Object> first = pushQueue(device).poll(timeoutSeconds, TimeUnit.SECONDS);
        if (first != null) {
            messages.add(first);
            pushQueue(device).drainTo(messages);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("messages", messages);
        return json(reply);
    }

    private BackendServer.Reply login(BackendServer.Request r) {
        String account = String.valueOf(r.param("account"));
        Seed.User user = Seed.get().userByLogin(account);
        if (user == null) {
            return error(-1002, "no such user");
        }
        if (failures.getOrDefault(account, 0) >= 3) {
            String expected = captchas.remove(String.valueOf(r.param("captchaToken")));
            if (r.param("captcha") == null || r.param("captcha").isEmpty()) {
                return error(-1012, "captcha needed");
            }
            if (expected == null || !expected.equalsIgnoreCase(r.param("captcha"))) {
                return error(-1011, "wrong captcha");
            }
        }
        if (!user.password.equals(r.param("password"))) {
            failures.merge(account, 1, Integer::sum);
            return error(-1004, "wrong password");
        }
        failures.remove(account);
        String token = newToken();
        SESSIONS.put(token, user.id);
        Map<String, Object> reply = okMap();
        reply.put("userId", String.valueOf(user.id));
        reply.put("token", token);
        return json(reply);
    }

    private BackendServer.Reply captcha() throws IOException {
        String code = String.valueOf(1000 + random.nextInt(9000));
        String id = newToken();
        captchas.put(id, code);
        BufferedImage image = new BufferedImage(96, 36, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 96, 36);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 24));
        g.drawString(code, 16, 27);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("captcha", Base64.getEncoder().encodeToString(png.toByteArray()));
        return json(reply).header("Set-Cookie", "captcha=" + id + "; Path=/");
    }

    private BackendServer.Reply settings(BackendServer.Request r) {
        String base = base(r);
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("account_host", base + CloudModule.ACCOUNT);
        s.put("drive_host", base + CloudModule.FILE);
        s.put("contacts_host", base);
        s.put("yun_host", base + CloudModule.FILE);
        s.put("kmo_host", base);
        s.put("securitydoc_host", base);
        s.put("rongcloud_nav_host", r.header("Host"));
        s.put("rongcloud_appkey", "standin-im-key");
        s.put("domain", r.header("Host").replaceAll(":\\d+$", ""));
        s.put("ddpush_ip", r.header("Host").replaceAll(":\\d+$", ""));
        s.put("ddpush_port", 0);
        s.put("share_link_replace_source_pattern", base + CloudModule.FILE);
        s.put("share_link_replace_dest_pattern", base + CloudModule.FILE);
        s.put("allow_chat", Seed.get().company.allowChat);
        s.put("allow_organization", true);
        s.put("allow_yiqixie", true);
        s.put("allow_screenshot", true);
        s.put("allow_securitydoc", true);
        s.put("verify_real_name", Seed.get().company.verifyRealName);
        s.put("account_display", List.of("employee_id", "sex", "title", "dept", "phone_number", "email"));
        Map<String, Object> reply = okMap();
        reply.put("company", Seed.get().company.name);
        reply.put("settings", s);
        return json(reply);
    }

    private BackendServer.Reply pubsvrList(long user) {
        List<Map<String, Object>> followed = new ArrayList<>();
        List<Map<String, Object>> others = new ArrayList<>();
        for (Seed.Department d : Seed.get().departments) {
            Map<String, Object> service = service(serviceId(d), subscribed(user));
            (subscribed(user).contains(serviceId(d)) ? followed : others).add(service);
        }
        Map<String, Object> reply = okMap();
        reply.put("subscribePubsvrs", BackendServer.GSON.toJson(followed));
        reply.put("unsubscribePubsvrs", BackendServer.GSON.toJson(others));
        return json(reply);
    }

    /** A public service account's id in the app's form: "264_" and 28 digits (the department's id). */
    static String serviceId(Seed.Department d) {
        return String.format("264_%028d", d.id);
    }

    /** The users who follow a public service account; null when no department runs it. */
    static List<Long> followers(String serviceId) {
        for (Seed.Department d : Seed.get().departments) {
            if (serviceId(d).equals(serviceId)) {
                List<Long> out = new ArrayList<>();
                for (Map.Entry<Long, Set<String>> e : subscriptions.entrySet()) {
                    if (e.getValue().contains(serviceId)) {
                        out.add(e.getKey());
                    }
                }
                return out;
            }
        }
        return null;
    }

    /** Each department of the seed runs one public service account. */
    static Map<String, Object> service(String id, Set<String> subscribed) {
        for (Seed.Department d : Seed.get().departments) {
            if (serviceId(d).equals(id)) {
                Map<String, Object> s = new LinkedHashMap<>();
                s.put("publicServiceId", id);
                s.put("name", d.name + " News");
                s.put("introduction", "News of " + d.name);
                s.put("publicServiceType", 1);
                s.put("isFollowed", subscribed.contains(id));
                s.put("isGlobal", d.parentId == 0);
                return s;
            }
        }
        return null;
    }

    private Set<String> subscribed(long user) {
        return subscriptions.computeIfAbsent(user, u -> new TreeSet<>());
    }

    private static List<String> ids(String param) {
        List<String> out = new ArrayList<>();
        for (String id : String.valueOf(param).replaceAll("[\\[\\]\"\\s]", "").split(",")) {
            if (!id.isEmpty()) {
                out.add(id);
            }
        }
        return out;
    }

    private interface UserHandler {
        BackendServer.Reply handle(long user) throws Exception;
    }

    private static BackendServer.Reply withUser(BackendServer.Request r, UserHandler handler) throws Exception {
        Long user = userIdOf(r.param("token"));
        return user == null ? error(-1000, "session expired") : handler.handle(user);
    }

    private static String base(BackendServer.Request r) {
        return "http://" + r.header("Host");
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String digest(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(java.nio.charset.StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> okMap() {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("errorCode", 0);
        reply.put("errorMessage", "");
        return reply;
    }

    private static BackendServer.Reply ok() {
        return json(okMap());
    }

    private static BackendServer.Reply ok(String key, Object value) {
        Map<String, Object> reply = okMap();
        reply.put(key, value);
        return json(reply);
    }

    private static BackendServer.Reply error(int code, String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("errorCode", code);
        reply.put("errorMessage", message);
        return json(reply);
    }

    private static BackendServer.Reply json(Object value) {
        return BackendServer.Reply.json(value);
    }
}
