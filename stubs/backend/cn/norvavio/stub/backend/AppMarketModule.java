package cn.norvavio.stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app market servers (apps, APK download, reminders, check-in, votes, bulletins,
 * news), the vote and meeting web pages and the built-in apps' service pages on the kmo host. Apps, duties, bulletins, news and votes come from
 * the seed; reminders, check-ins and ballots are kept in memory per user. An installable app's APK
 * is the one that the build packages and signs (stubs/apk/notes); its appKey is the MD5 of the
 * APK's signing certificate, {@link #SIGNER}, as the client compares it with the installed
 * package's signature.
 */
public final class AppMarketModule implements BackendServer.Module {

    /** The seed's installable app, as the build packaged and signed it. */
    private static final byte[] APK = apk("notes");

    /** The signing certificate of the seed's installable apps. */
    public static final byte[] SIGNER = signer(APK);

    private final Map<Long, List<JsonObject>> reminders = new ConcurrentHashMap<>();
    private final Map<Long, Long> watermarks = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> lastCheckins = new ConcurrentHashMap<>();
    private final Map<String, Map<Long, Integer>> ballots = new ConcurrentHashMap<>();
    private final List<JsonObject> votes = new ArrayList<>();
    private final AtomicLong ids = new AtomicLong(1000);

    @Override
    public void register(BackendServer server) {
        votes.addAll(Seed.get().votes);
        server.on("/portal/app-beans/get", r -> withUser(r, user -> apps(r)));
        server.onPrefix("/portal/app-icon/", r -> BackendServer.Reply.bytes(icon(r.path), "image/png"));
        server.on("/portal/apk/download", r -> PortalModule.userIdOf(r.param("token")) == null
                ? BackendServer.Reply.status(403, "session expired")
                : BackendServer.Reply.bytes(APK, "application/vnd.android.package-archive"));
        server.onPrefix("/portal/h5/", r -> page(r.path.substring("/portal/h5/".length()),
                "<p>This is the company's web app.</p>"));
        // The meeting page talks to the app through its "meeting" bridge: time and people are picked
        // by the app's screens, which hand them back through setMeetTime/setRemindTime and setUserList.
        server.on("/meeting/meeting_create", r -> page("New meeting", "<p><input id='subject' placeholder='Subject'"
                + " oninput=\"meeting.setWebViewStatus('dirty')\"></p>"
                + "<p><button onclick=\"meeting.selectTime(Date.now(), '')\">Time</button> <span id='time'></span></p>"
                + "<p><button onclick=\"meeting.selectUsers(users)\">People</button> <span id='users'></span></p>"
                + "<p><button onclick='send()'>Send</button></p><script>var users = '', time = '';"
                + "function setMeetTime(t) { time = t; document.getElementById('time').textContent = t; }"
                + "function setRemindTime(t) { setMeetTime(t); }"
                + "function setUserList(u) { users = u; document.getElementById('users').textContent = u; }"
                + "function goBack() { meeting.finishActivity(); }"
                // the app reads the subject between the first colon and the first line break
                + "function send() { meeting.sendMeetingInfo('\u4f1a\u8bae\u4e3b\u9898:' + document.getElementById('subject').value"
                + " + '\\n' + time, time); }</script>"));
        server.on("/kmo/other/servicing", r -> page("Service", "<p>The service page of app "
                + escape(String.valueOf(r.param("appid"))) + ".</p>"));

        server.on("/portal/reminder/get", r -> withUser(r, user -> {
            JsonObject reply = ok(user);
            reply.add("reminderBeanLst", BackendServer.GSON.toJsonTree(list(user)));
            return json(reply);
        }));
        server.on("/portal/reminder/watermark", r -> withUser(r, user -> json(ok(user))));
        server.on("/portal/reminder/add", r -> withUser(r, user -> {
            JsonObject bean = bean(r);
            String id = String.valueOf(ids.incrementAndGet());
            bean.addProperty("id", id);
            bean.addProperty("userId", String.valueOf(user));
            list(user).add(bean);
            JsonObject reply = ok(changed(user));
            reply.addProperty("reminderId", id);
            return json(reply);
        }));
        server.on("/portal/reminder/update", r -> withUser(r, user -> {
            JsonObject bean = bean(r);
            List<JsonObject> list = list(user);
            int index = indexOf(list, bean.get("id").getAsString());
            if (index < 0) {
                return error(-6001, "no such reminder");
            }
            bean.addProperty("userId", String.valueOf(user));
            list.set(index, bean);
            return json(ok(changed(user)));
        }));
        server.on("/portal/reminder/delete", r -> withUser(r, user -> {
            List<JsonObject> list = list(user);
            int index = indexOf(list, bean(r).get("id").getAsString());
            if (index < 0) {
                return error(-6001, "no such reminder");
            }
            list.remove(index);
            return json(ok(changed(user)));
        }));

        server.on("/portal/checkin/time", r -> withUser(r, user -> {
            JsonObject reply = ok();
            reply.addProperty("time", System.currentTimeMillis());
            return json(reply);
        }));
        server.on("/portal/checkin/type", r -> withUser(r, user -> {
            JsonObject reply = ok();
            reply.add("types", BackendServer.GSON.toJsonTree(Seed.get().checkinTypes));
            return json(reply);
        }));
        server.on("/portal/checkin/getLast", r -> withUser(r, user -> {
            JsonObject reply = ok();
            JsonObject last = lastCheckins.get(user + ":" + r.param("checkinType"));
            if (last != null) {
                reply.add("data", last);
            }
            return json(reply);
        }));
        server.on("/portal/checkin/add", r -> withUser(r, user -> {
            JsonObject data = r.json().getAsJsonObject().getAsJsonObject("data");
            long time = System.currentTimeMillis();
            data.addProperty("checkTime", time);
            lastCheckins.put(user + ":" + data.get("checkinType").getAsInt(), data);
            JsonObject reply = ok();
            reply.addProperty("time", time);
            return json(reply);
        }));

        server.on("/portal/announcement/get", r -> withUser(r, user -> {
            JsonObject reply = ok();
            reply.add("announcementList", BackendServer.GSON.toJsonTree(Seed.get().announcements));
            return json(reply);
        }));
        server.on("/portal/news/get", r -> withUser(r, user -> {
            JsonObject reply = ok();
            reply.add("announcementList", BackendServer.GSON.toJsonTree(Seed.get().news));
            return json(reply);
        }));

        server.on("/portal/vote/query-by-userId", r -> withUser(r, user -> {
            JsonArray userVotes = new JsonArray();
            synchronized (votes) {
                for (JsonObject vote : votes) {
                    JsonObject userVote = new JsonObject();
                    userVote.add("vote", voteBean(vote));
                    userVote.addProperty("voted", ballots(vote).containsKey(user));
                    userVotes.add(userVote);
                }
            }
            JsonObject reply = ok();
            reply.add("userVotes", userVotes);
            return json(reply);
        }));
        server.on("/vote/vote_choose", r -> withUser(r, user -> {
            JsonObject vote = vote(r.param("voteId"));
            if (vote == null) {
                return BackendServer.Reply.status(404, "no such vote");
            }
            StringBuilder form = new StringBuilder("<form method='post' action='vote_controller'"
                    + " onsubmit='Vote.afterCommitVote()'>");
            hidden(form, r, "userId", "token", "voteId");
            form.append("<input type='hidden' name='action' value='commit'>");
            JsonArray options = vote.getAsJsonArray("options");
            for (int i = 0; i < options.size(); i++) {
                form.append("<p><label><input type='radio' name='option' value='").append(i).append("'>")
                        .append(escape(options.get(i).getAsString())).append("</label></p>");
            }
            return page(vote.get("subject").getAsString(), form.append("<button>Vote</button></form>").toString());
        }));
        server.on("/vote/vote_result", r -> withUser(r, user -> {
            JsonObject vote = vote(r.param("voteId"));
            if (vote == null) {
                return BackendServer.Reply.status(404, "no such vote");
            }
            int[] counts = new int[vote.getAsJsonArray("options").size()];
            for (int option : ballots(vote).values()) {
                counts[option]++;
            }
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < counts.length; i++) {
                body.append("<p>").append(escape(vote.getAsJsonArray("options").get(i).getAsString()))
                        .append(": ").append(counts[i]).append("</p>");
            }
            return page(vote.get("subject").getAsString(), body.toString());
        }));
        server.on("/vote/vote_launch", r -> withUser(r, user -> {
            StringBuilder form = new StringBuilder("<form method='post' action='vote_controller'>");
            hidden(form, r, "userId", "token");
            form.append("<input type='hidden' name='action' value='add'>")
                    .append("<p><input name='subject' placeholder='Subject'></p>")
                    .append("<p><input name='options' placeholder='Options, one per comma'></p>")
                    .append("<button>Start</button></form>");
            return page("New vote", form.toString());
        }));
        server.on("/vote/vote_controller", r -> withUser(r, user -> {
            if ("add".equals(r.param("action"))) {
                JsonObject vote = new JsonObject();
                vote.addProperty("voteId", String.valueOf(ids.incrementAndGet()));
                vote.addProperty("creator", user);
                vote.addProperty("subject", String.valueOf(r.param("subject")));
                JsonArray options = new JsonArray();
                for (String option : String.valueOf(r.param("options")).split(",")) {
                    options.add(option.trim());
                }
                vote.add("options", options);
                vote.addProperty("createTime", System.currentTimeMillis());
                vote.addProperty("deadline", -1);
                synchronized (votes) {
                    votes.add(vote);
                }
                return page("New vote", "<script>Vote.afterAddVote('"
                        + BackendServer.GSON.toJson(voteBean(vote)).replace("'", "\\'") + "')</script>");
            }
            JsonObject vote = vote(r.param("voteId"));
            String option = r.param("option");
            if (vote == null || option == null) {
                return BackendServer.Reply.status(400, "no vote or option");
            }
            ballots(vote).put(user, Integer.parseInt(option));
            return page(vote.get("subject").getAsString(), "<p>Your vote is counted.</p>");
        }));
    }

    private BackendServer.Reply apps(BackendServer.Request r) {
        String base = "http://" + r.header("Host");
        String appId = r.param("appid");
        JsonArray list = new JsonArray();
        for (JsonObject seed : Seed.get().apps) {
            if (appId != null && !appId.isEmpty() && !appId.equals(seed.get("appid").getAsString())) {
                continue;
            }
            JsonObject app = seed.deepCopy();
            app.addProperty("icon", base + "/portal/app-icon/" + app.get("appid").getAsString() + ".png");
            JsonObject mark = app.getAsJsonObject("markBean");
            if (app.get("appType").getAsInt() == 1) {
                app.addProperty("appKey", md5(SIGNER));
                mark.addProperty("appmd5", md5(APK));
            } else {
                app.addProperty("appKey", app.get("appid").getAsString());
                mark.addProperty("h5Url", base + (mark.has("h5Url") ? mark.get("h5Url").getAsString()
                        : "/portal/h5/" + app.get("appid").getAsString()));
            }
            list.add(app);
        }
        JsonObject reply = ok();
        reply.add("appBeanList", list);
        return json(reply);
    }

    private List<JsonObject> list(long user) {
        return reminders.computeIfAbsent(user, u -> new ArrayList<>());
    }

    private long changed(long user) {
        watermarks.put(user, System.currentTimeMillis());
        return user;
    }

    private static int indexOf(List<JsonObject> list, String id) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).get("id").getAsString().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    private static JsonObject bean(BackendServer.Request r) {
        return r.json().getAsJsonObject().getAsJsonObject("reminderBean");
    }

    private JsonObject vote(String voteId) {
        synchronized (votes) {
            for (JsonObject vote : votes) {
                if (vote.get("voteId").getAsString().equals(voteId)) {
                    return vote;
                }
            }
        }
        return null;
    }

    private Map<Long, Integer> ballots(JsonObject vote) {
        return ballots.computeIfAbsent(vote.get("voteId").getAsString(), v -> new ConcurrentHashMap<>());
    }

    /** A vote as the client's Vote model reads it. */
    private static JsonObject voteBean(JsonObject vote) {
        JsonObject bean = new JsonObject();
        bean.add("voteId", vote.get("voteId"));
        Seed.User creator = Seed.get().user(vote.get("creator").getAsLong());
        JsonObject user = new JsonObject();
        user.addProperty("name", creator == null ? "" : creator.name);
        bean.add("user", user);
        bean.add("subject", vote.get("subject"));
        bean.add("createTime", vote.get("createTime"));
        long deadline = vote.get("deadline").getAsLong();
        bean.addProperty("closed", deadline != -1 && deadline < System.currentTimeMillis());
        bean.addProperty("deadline", deadline);
        return bean;
    }

    private static void hidden(StringBuilder form, BackendServer.Request r, String... names) {
        for (String name : names) {
            form.append("<input type='hidden' name='").append(name).append("' value='")
                    .append(escape(String.valueOf(r.param(name)))).append("'>");
        }
    }

    private static BackendServer.Reply page(String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + escape(title)
                + "</title></head><body><h3>" + escape(title) + "</h3>" + body + "</body></html>";
        return new BackendServer.Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;");
    }

    /** An app's icon: a square in a colour of its own. */
    private static byte[] icon(String path) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int color = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.85f);
        for (int y = 0; y < 96; y++) {
            for (int x = 0; x < 96; x++) {
                image.setRGB(x, y, color);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** A stand-in APK that the build packaged and signed (stubs/apk/<name>). */
    static byte[] apk(String name) {
        try (InputStream in = AppMarketModule.class.getResourceAsStream(name + ".apk")) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The certificate that signed the APK: the one in its signature block (META-INF/*.RSA). */
    private static byte[] signer(byte[] apk) {
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(apk))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if (entry.getName().startsWith("META-INF/") && entry.getName().endsWith(".RSA")) {
                    return CertificateFactory.getInstance("X.509").generateCertificates(zip).iterator().next().getEncoded();
                }
            }
            throw new IllegalStateException("the APK is not signed");
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private interface UserHandler {
        BackendServer.Reply handle(long user) throws Exception;
    }

    private static BackendServer.Reply withUser(BackendServer.Request r, UserHandler handler) throws Exception {
        Long user = PortalModule.userIdOf(r.param("token"));
        return user == null ? error(-1000, "session expired") : handler.handle(user);
    }

    private static JsonObject ok() {
        JsonObject reply = new JsonObject();
        reply.addProperty("errorCode", 0);
        reply.addProperty("errorMessage", "");
        return reply;
    }

    /** OK with the user's reminder watermark (the time of the last change). */
    private JsonObject ok(long user) {
        JsonObject reply = ok();
        reply.addProperty("watermark", String.valueOf(watermarks.getOrDefault(user, 0L)));
        return reply;
    }

    private static BackendServer.Reply error(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("errorCode", code);
        reply.addProperty("errorMessage", message);
        return json(reply);
    }

    private static BackendServer.Reply json(JsonElement value) {
        return BackendServer.Reply.json(value.toString());
    }
}
