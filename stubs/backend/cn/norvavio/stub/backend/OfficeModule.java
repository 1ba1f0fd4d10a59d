package cn.norvavio.stub.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/** Stand-in for the office side's server params (home toolbar, themes, banners, discover page), its theme push server and its security-doc server. */
public final class OfficeModule implements BackendServer.Module {

    /** Security documents registered through /api/v4/doc/new, by guid. */
    public static final Map<String, JsonObject> SECURITY_DOCS = new ConcurrentHashMap<>();
    private static final AtomicInteger DOC_IDS = new AtomicInteger(1000);

    @Override
    public void register(BackendServer server) {
        server.on("/api/v4/doc/new", this::newSecurityDoc);
        server.on("/office/server-params", this::serverParams);
        server.on("/office/home-bottom-toolbar", r -> BackendServer.Reply.json(Map.of("params", List.of(
                toolbarItem("1", "Documents", "file", 1),
                toolbarItem("2", "Discover", "find", 2)))));
        server.on("/office/find-tips", r -> BackendServer.Reply.json(Map.of("pre_downloads",
                "{\"_id\":\"find-1\",\"name\":\"Discover\",\"remark\":{\"id\":1,\"headline\":\"New this week\"}}")));
        server.on("/office/find", r -> BackendServer.Reply.bytes("<html><body><h1>Discover</h1><p>Templates and tips for your documents.</p></body></html>".getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8"));

        server.on("/office/theme-bubble.png", r -> BackendServer.Reply.bytes(bubbleImage(), "image/png"));
        server.onPrefix("/office/push/", this::push);
    }

    /**
     * The theme push: {cn|en}/pre_download lists the seed's image themes newer than the client's
     * version "v" (after checking the request's "check"), theme/NAME.png is a theme's grid picture
     * and theme/NAME.zip its files (title_bar_image, share): each a plain block of its colour.
     */
    private BackendServer.Reply push(BackendServer.Request r) throws Exception {
        List<String> at = r.segments("/office/push/");
        if (at.size() == 2 && at.get(1).equals("pre_download")) {
            StringBuilder signed = new StringBuilder();
            for (String key : List.of("dist", "locale", "platform", "type", "uid", "v", "wpsver")) {
                signed.append(signed.length() == 0 ? "" : "&").append(key).append('=').append(r.param(key));
            }
            if (!md5(signed.append("cgnxaw5n").toString().getBytes(StandardCharsets.UTF_8)).equals(r.param("check"))) {
                return BackendServer.Reply.status(403, "bad check");
            }
            String base = "http://" + r.header("Host") + "/office/push/theme/";
            List<Map<String, Object>> beans = new ArrayList<>();
            for (JsonObject theme : "theme".equals(r.param("type")) ? Seed.get().officeThemes : List.<JsonObject>of()) {
                String name = theme.get("name").getAsString();
                if (theme.get("version").getAsInt() <= Integer.parseInt(r.param("v"))) {
                    continue;
                }
                Map<String, Object> remark = new LinkedHashMap<>();
                remark.put("resourceUrl", base + name + ".zip");
                remark.put("resourceUrlMd5", md5(themeZip(theme)));
                Map<String, Object> bean = new LinkedHashMap<>();
                bean.put("_id", "theme-" + name);
                bean.put("name", name);
                bean.put("type", "theme");
                bean.put("platform", "android");
                bean.put("version", theme.get("version").getAsInt());
                bean.put("url", base + name + ".png");
                bean.put("md5", md5(block(theme, 180, 120)));
                bean.put("remark", remark);
                beans.add(bean);
            }
            return BackendServer.Reply.json(Map.of("pre_downloads", beans));
        }
        JsonObject theme = null;
        for (JsonObject t : Seed.get().officeThemes) {
            if (at.size() == 2 && at.get(0).equals("theme") && at.get(1).startsWith(t.get("name").getAsString() + ".")) {
                theme = t;
            }
        }
        if (theme == null) {
            return BackendServer.Reply.status(404, "no theme " + r.path);
        }
        return at.get(1).endsWith(".zip") ? BackendServer.Reply.bytes(themeZip(theme), "application/zip")
                : BackendServer.Reply.bytes(block(theme, 180, 120), "image/png");
    }

    private static byte[] themeZip(JsonObject theme) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (String name : List.of("title_bar_image", "share")) {
                ZipEntry entry = new ZipEntry(name);
                entry.setTime(0); // the same bytes, and so the same md5, on every request
                zip.putNextEntry(entry);
                zip.write(block(theme, name.equals("share") ? 480 : 1080, name.equals("share") ? 480 : 118));
            }
        }
        return out.toByteArray();
    }

    /** A PNG of the theme's colour. */
    private static byte[] block(JsonObject theme, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.decode(theme.get("color").getAsString()));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String md5(byte[] bytes) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }

    /** The theme bubble's picture beside the new-document button: a plain orange badge. */
    private static byte[] bubbleImage() {
        BufferedImage image = new BufferedImage(160, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xFF, 0x98, 0x00));
        g.fillRoundRect(0, 0, 160, 64, 32, 32);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /**
     * The office's server params: each feature's switch (result 0, status on) and its extras;
     * the URLs in them name this server.
     */
    private BackendServer.Reply serverParams(BackendServer.Request r) {
        String base = "http://" + r.header("Host");
        Map<String, Object> toolbar = new LinkedHashMap<>();
        toolbar.put("funcName", "home_bottom_toolbar");
        toolbar.put("result", 0);
        toolbar.put("status", "on");
        toolbar.put("extras", List.of(Map.of("key", "url", "value", base + "/office/home-bottom-toolbar"),
                Map.of("key", "internal", "value", "30")));
        Map<String, Object> find = new LinkedHashMap<>();
        find.put("funcName", "en_find");
        find.put("result", 0);
        find.put("status", "on");
        find.put("extras", List.of(Map.of("key", "url", "value", base + "/office/find-tips"),
                Map.of("key", "list_url", "value", base + "/office/find"),
                Map.of("key", "tips_interval_time", "value", "30"),
                Map.of("key", "tips_title", "value", "发现,Discover")));
        Map<String, Object> bubble = new LinkedHashMap<>();
        bubble.put("funcName", "showcreatebubble");
        bubble.put("result", 0);
        bubble.put("status", "on");
        bubble.put("extras", List.of(Map.of("key", "image_download_url", "value", base + "/office/theme-bubble.png"),
                Map.of("key", "skip_type", "value", "0")));
        return BackendServer.Reply.json(Map.of("errorCode", 0, "params", List.of(toolbar, find, bubble)));
    }

    private static Map<String, Object> toolbarItem(String id, String name, String tag, int weight) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", id);
        item.put("name", name);
        item.put("status", "on");
        item.put("weight", weight);
        item.put("extras", List.of(Map.of("key", "itemTag", "value", tag), Map.of("key", "localIcon", "value", tag)));
        return item;
    }

    /**
     * The security-doc server: registers an encrypted document of the signed-in user (cookie
     * wps_sid) with its key and rights, and answers its guid, id and the online ticket.
     */
    private BackendServer.Reply newSecurityDoc(BackendServer.Request r) {
        String cookie = r.header("cookie");
        String sid = cookie == null ? null : cookie.replaceAll(".*wps_sid=([^;]*).*", "$1");
        Long user = PortalModule.userIdOf(sid);
        Map<String, Object> reply = new LinkedHashMap<>();
        JsonElement body = r.json();
        if (user == null) {
            reply.put("errorCode", -1000);
            reply.put("errorMessage", "not signed in");
            return BackendServer.Reply.json(reply);
        }
        if (body == null || !body.isJsonObject() || r.param("docname") == null || r.param("docsecretkey") == null) {
            reply.put("errorCode", -5);
            reply.put("errorMessage", "docname and docsecretkey are required");
            return BackendServer.Reply.json(reply);
        }
        JsonObject doc = body.getAsJsonObject().deepCopy();
        doc.remove("token");
        doc.addProperty("owner", user);
        String guid = UUID.randomUUID().toString();
        int id = DOC_IDS.incrementAndGet();
        SECURITY_DOCS.put(guid, doc);
        String ticket = Base64.getEncoder().encodeToString((guid + ":" + r.param("docsecretkey")).getBytes(StandardCharsets.UTF_8));
        reply.put("errorCode", 0);
        reply.put("docguid", guid);
        reply.put("docid", id);
        reply.put("docencdata", ticket);
        reply.put("offlinedocencdata", ticket);
        return BackendServer.Reply.json(reply);
    }
}
