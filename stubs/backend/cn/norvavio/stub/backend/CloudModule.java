package cn.norvavio.stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the cloud file server, its account server and its upload store.
 * The file server answers under {@link #FILE}, the account server (session, identity, real-name
 * page) under {@link #ACCOUNT}; the company settings name both. State is kept in memory: groups,
 * the folder tree, uploaded bytes, share links, labels, comments, events, the recycle bin and
 * whom each file was sent to.
 * Request signatures (WPS-2) are not checked; the access id alone names the user.
 */
public final class CloudModule implements BackendServer.Module {

    public static final String FILE = "/yun";
    public static final String ACCOUNT = "/yunaccount";
    /** The app's key pair as registered with the account server (the app's own placeholders). */
    private static final String APP_SECRET = "YOUR_APP_SECRET";
    private static final String NOT_LOGIN = "{\"result\":\"userNotLogin\",\"msg\":\"用户尚未登录\"}";

    /**
     * Turns a sign-in token (wps_sid) into a user id, or null. The portal stand-in, which issues
     * the tokens, sets it; until then no token is known.
     */
    public static volatile Function<String, Long> sessions = token -> null;

    /**
     * The second cloud SDK (qing) is pointed at the same two servers (the company settings name
     * them for both); QingModule sets these to answer its calls, null for a call not its own.
     */
    public static volatile BackendServer.Handler qingAccount = r -> null, qingFile = r -> null;

    private final AtomicLong ids = new AtomicLong(1000);
    private final Map<String, Long> accessIds = new LinkedHashMap<>();
    private final Map<Long, Map<String, Object>> groups = new LinkedHashMap<>();
    private final Map<Long, Map<String, Object>> files = new LinkedHashMap<>();
    private final Map<String, byte[]> blobs = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> links = new LinkedHashMap<>();
    private final Map<Long, List<Map<String, Object>>> comments = new LinkedHashMap<>();
    private final Map<Long, List<Map<String, Object>>> events = new LinkedHashMap<>();
    /** The users who passed the real-name check on its page. */
    private final Set<Long> verified = new HashSet<>();
    private String base = "";

    @Override
    public void register(BackendServer server) {
        server.onPrefix(ACCOUNT + "/", r -> {
            synchronized (this) {
                base = "http://" + r.header("Host");
                return account(r, r.segments(ACCOUNT));
            }
        });
        server.onPrefix(FILE + "/", r -> {
            synchronized (this) {
                base = "http://" + r.header("Host");
                return file(r, r.segments(FILE));
            }
        });
    }

    // ---------------------------------------------------------------- account server

    private BackendServer.Reply account(BackendServer.Request r, List<String> p) throws Exception {
        // (qing's api/session/exchange is no sealed sid: handed on)
        String sid = p.size() == 3 && p.get(0).equals("api") && p.get(1).equals("session") ? decrypt(p.get(2)) : null;
        if (sid != null) {
            Long user = sessions.apply(sid);
            if (user == null) {
                return error(403, NOT_LOGIN);
            }
            String accessId = UUID.randomUUID().toString().replace("-", "");
            accessIds.put(accessId, user);
            Map<String, Object> out = map("result", "ok", "userid", user, "accessid", accessId,
                    "secretkey", UUID.randomUUID().toString().replace("-", ""), "wps_sid", sid,
                    "loginmode", "normal", "companyid", Seed.get().company.id);
            return BackendServer.Reply.json(out);
        }
        if (p.size() == 2 && p.get(0).equals("p") && p.get(1).equals("identity")) {
            Long user = sessions.apply(cookie(r, "wps_sid"));
            return user == null ? error(403, NOT_LOGIN) : BackendServer.Reply.json(map("result", "ok",
                    "verified", verified.contains(user) ? 1 : 0, "need_verify", !verified.contains(user)));
        }
        // the real-name page: its form, sent with the signed-in user's cookie, verifies the user,
        // and the page then tells the app it is done
        if (p.size() == 1 && p.get(0).equals("realname")) {
            if (!"POST".equals(r.method)) {
                return html("<h3>Real-name check</h3><form method=\"post\"><button id=\"verify\">Verify</button></form>");
            }
            Long user = sessions.apply(cookie(r, "wps_sid"));
            if (user == null) {
                return error(403, NOT_LOGIN);
            }
            verified.add(user);
            return html("<p>Your identity is verified.</p>"
                    + "<button id=\"done\" onclick=\"qing.identityFinish()\">Done</button>");
        }
        BackendServer.Reply qing = qingAccount.handle(r);
        return qing != null ? qing : error(404, err("NotFound", "no such call"));
    }

    /** base64url(AES/ECB/PKCS5(key = hex md5(app secret), plaintext = wps_sid)). */
    private static String decrypt(String encoded) {
        try {
            byte[] key = hex(MessageDigest.getInstance("MD5").digest(APP_SECRET.getBytes(StandardCharsets.UTF_8)))
                    .getBytes(StandardCharsets.US_ASCII);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            return new String(cipher.doFinal(Base64.getUrlDecoder().decode(encoded.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- file server

    private BackendServer.Reply file(BackendServer.Request r, List<String> p) throws Exception {
        BackendServer.Reply qing = qingFile.handle(r);
        if (qing != null) {
            return qing;
        }
        String m = r.method;
        // the upload store and the view pages are reached by signed form or by link, not by key
        if (p.size() == 2 && p.get(0).equals("ks3") && p.get(1).equals("upload")) {
            Map<String, Object> form = multipart(r);
            String key = String.valueOf(form.get("key"));
            blobs.put(key, (byte[]) form.get("file"));
            return BackendServer.Reply.json(map("newfilename", key));
        }
        if (p.size() == 2 && p.get(0).equals("kp") && p.get(1).equals("upload")) {
            byte[] data = (byte[]) multipart(r).get("kssfile");
            String key = "kp-" + ids.incrementAndGet();
            blobs.put(key, data);
            return BackendServer.Reply.json(map("i", key, "sha1", sha1(data), "size", data.length, "stat", "ok"));
        }
        if (p.size() == 3 && p.get(0).equals("ks3") && p.get(1).equals("objects")) {
            byte[] data = blobs.get(p.get(2));
            return data == null ? error(404, err("NotFound", "no such object")) : BackendServer.Reply.bytes(data, "application/octet-stream");
        }
        if (p.size() == 3 && p.get(0).equals("view")) {
            return view(p.get(1), p.get(2), r);
        }
        Long user = user(r);
        if (user == null) {
            return error(403, NOT_LOGIN);
        }
        if (p.size() < 2 || !p.get(0).equals("api")) {
            return error(404, err("NotFound", "no such call"));
        }
        // /api/groups/{g}/files (commit of an upload) and /api/files/{f}/metadata have no v3
        if (p.get(1).equals("groups") && p.size() == 4 && m.equals("POST")) {
            return commit(user, num(p.get(2)), r);
        }
        if (p.get(1).equals("files") && p.size() == 4 && p.get(3).equals("metadata")) {
            Map<String, Object> f = live(num(p.get(2)));
            return f == null ? notFound() : BackendServer.Reply.json(map("fileinfo", view(f, user), "result", "ok"));
        }
        if (p.get(1).equals("cooper") && p.size() == 5) {
            long used = usedBytes(num(p.get(4)));
            return BackendServer.Reply.json(map("available", QUOTA - used, "total", QUOTA, "used", used, "result", "ok"));
        }
        if (!p.get(1).equals("v3") || p.size() < 3) {
            return error(404, err("NotFound", "no such call"));
        }
        List<String> q = p.subList(2, p.size());
        switch (q.get(0)) {
            case "groups":
                return groups(user, q, r);
            case "files":
                return fileCalls(user, q, r);
            case "labels":
                return list(labelled(user));
            case "search": {
                String name = r.param("searchname") == null ? "" : r.param("searchname").toLowerCase(Locale.ROOT);
                List<Map<String, Object>> out = new ArrayList<>();
                for (Map<String, Object> f : files.values()) {
                    if (visible(f, user) && String.valueOf(f.get("fname")).toLowerCase(Locale.ROOT).contains(name)) {
                        out.add(view(f, user));
                    }
                }
                return BackendServer.Reply.json(map("files", page(out, r)));
            }
            case "links":
                return linkCalls(user, q, r);
            case "recycles":
                return recycles(user, q, r, -1);
            case "spaces": {
                List<Object> gids = new ArrayList<>();
                for (Map<String, Object> g : groups.values()) {
                    if (canSee(g, user)) {
                        gids.add(g.get("id"));
                    }
                }
                return BackendServer.Reply.json(map("id", user, "name", name(user), "used", usedBytes(-1), "total", QUOTA, "groups", gids));
            }
            case "yun":
                return contactGroup(user, q, r);
            case "image":
            case "avatar": {
                String key = "img-" + ids.incrementAndGet();
                return BackendServer.Reply.json(map("url", base + FILE + "/ks3/upload", "key", key, "KSSAccessKeyId", "stand-in",
                        "Policy", "stand-in", "Signature", "stand-in", "acl", "public-read", "store", "ks3",
                        "download_url", base + FILE + "/ks3/objects/" + key));
            }
            default:
                return error(404, err("NotFound", "no such call"));
        }
    }

    private static final long QUOTA = 10L * 1024 * 1024 * 1024;

    private BackendServer.Reply groups(long user, List<String> q, BackendServer.Request r) throws Exception {
        String m = r.method;
        if (q.size() == 1) {
            String ignore = r.param("ignore");
            List<Object> out = new ArrayList<>();
            own(user, "special");
            own(user, "tmp");
            for (Map<String, Object> g : groups.values()) {
                if (canSee(g, user) && (ignore == null || !ignore.contains(String.valueOf(g.get("type"))))) {
                    out.add(groupView(g, user));
                }
            }
            return BackendServer.Reply.json(map("groups", out));
        }
        if (q.size() == 2 && (q.get(1).equals("special") || q.get(1).equals("tmp"))) {
            return BackendServer.Reply.json(groupView(own(user, q.get(1)), user));
        }
        if (q.size() == 2 && q.get(1).equals("root_permission")) {
            List<Object> out = new ArrayList<>();
            // a group whose member the user is not has no entry
            for (JsonElement id : r.json().getAsJsonObject().getAsJsonArray("groupids")) {
                String role = groups.containsKey(id.getAsLong()) ? role(groups.get(id.getAsLong()), user) : null;
                if (role != null) {
                    out.add(map("groupid", id.getAsLong(), "fileid", 0, "user_acl", acl(role)));
                }
            }
            return BackendServer.Reply.json(map("permission", out));
        }
        Map<String, Object> g = groups.get(num(q.get(1)));
        if (g == null || !canSee(g, user) && !onSentFiles(user, q, r)) {
            return error(404, err("GroupNotExist", "group not found"));
        }
        long gid = (Long) g.get("id");
        if (q.size() == 2) {
            return BackendServer.Reply.json(groupView(g, user));
        }
        if (q.get(2).equals("recycles")) {
            return recycles(user, q.subList(2, q.size()), r, gid);
        }
        // .../files
        if (q.size() == 3) {
            if (m.equals("POST")) {
                JsonObject body = r.json().getAsJsonObject();
                String name = str(body, "name");
                long parent = body.has("parentid") ? body.get("parentid").getAsLong() : 0;
                if (name == null || name.trim().isEmpty()) {
                    return error(400, err("InvalidArgument", "name is empty"));
                }
                if (sibling(gid, parent, name) != null) {
                    return error(400, err("FileNameConflict", "a file of that name is there"));
                }
                Map<String, Object> f = newFile(user, gid, parent, name, "folder", null);
                event(user, f, "file_create", null);
                return BackendServer.Reply.json(view(f, user));
            }
            long parent = r.param("parentid") == null ? 0 : num(r.param("parentid"));
            String filter = r.param("filter");
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> f : children(gid, parent)) {
                if (filter == null || filter.equals(f.get("ftype"))) {
                    out.add(view(f, user));
                }
            }
            sort(out, r.param("orderby"), r.param("order"));
            return BackendServer.Reply.json(map("files", page(out, r)));
        }
        String third = q.get(3);
        if (third.equals("new_empty")) {
            JsonObject body = r.json().getAsJsonObject();
            Map<String, Object> f = newFile(user, gid, body.get("parentid").getAsLong(), str(body, "name"), "file", new byte[0]);
            event(user, f, "file_create", null);
            return BackendServer.Reply.json(view(f, user));
        }
        if (third.equals("upload") && q.size() == 5) {
            String key = "up-" + ids.incrementAndGet();
            if ("ks3".equalsIgnoreCase(r.param("store"))) {
                return BackendServer.Reply.json(map("stat", "ok", "url", base + FILE + "/ks3/upload", "key", key,
                        "KSSAccessKeyId", "stand-in", "Policy", "stand-in", "Signature", "stand-in", "store", "ks3",
                        "x-kss-newfilename-in-body", "true"));
            }
            return BackendServer.Reply.json(map("stat", "ok", "upload_url", base + FILE + "/kp/upload"));
        }
        if (third.equals("batch") && q.size() == 5) {
            JsonObject body = r.json().getAsJsonObject();
            List<Long> fileIds = longs(body.getAsJsonArray("fileids"));
            String op = q.get(4);
            for (long id : fileIds) {
                Map<String, Object> f = live(id);
                if (f == null) {
                    return notFound();
                }
                if (op.equals("delete")) {
                    delete(user, f);
                    continue;
                }
                long tg = body.get("target_groupid").getAsLong();
                long tp = body.get("target_parentid").getAsLong();
                if (!groups.containsKey(tg)) {
                    return error(404, err("GroupNotExist", "group not found"));
                }
                if (op.equals("move")) {
                    if (tp == id || isUnder(tp, id)) {
                        return error(400, err("InvalidArgument", "cannot move a folder into itself"));
                    }
                    f.put("groupid", tg);
                    f.put("parentid", tp);
                    moveChildren(id, tg);
                    touch(f, user);
                    event(user, f, "file_move", null);
                } else {
                    copy(user, f, tg, tp);
                }
            }
            return BackendServer.Reply.json(map("taskid", "task-" + ids.incrementAndGet(), "result", "ok"));
        }
        Map<String, Object> f = live(num(third));
        if (f == null || ((Long) f.get("groupid")) != gid) {
            return notFound();
        }
        if (q.size() == 5 && q.get(4).equals("send")) {
            // the file's receivers: users, or the members of chat groups ("contacts")
            JsonObject body = r.json().getAsJsonObject();
            for (long target : longs(body.getAsJsonArray("targetids"))) {
                sentTo(f).add(str(body, "send_type") + "_" + target);
            }
            event(user, f, "file_send", null);
            return BackendServer.Reply.json(map("result", "ok"));
        }
        switch (m) {
            case "GET":
                return BackendServer.Reply.json(view(f, user));
            case "DELETE":
                delete(user, f);
                return BackendServer.Reply.json(map("result", "ok"));
            case "PUT": {
                String name = str(r.json().getAsJsonObject(), "fname");
                if (name == null || name.trim().isEmpty()) {
                    return error(400, err("InvalidArgument", "name is empty"));
                }
                Map<String, Object> other = sibling(gid, (Long) f.get("parentid"), name);
                if (other != null && other != f) {
                    return error(400, err("FileNameConflict", "a file of that name is there"));
                }
                f.put("fname", name);
                touch(f, user);
                event(user, f, "file_rename", null);
                return BackendServer.Reply.json(view(f, user));
            }
            default:
                return error(405, err("NotAllowed", m));
        }
    }

    /** Step 3 of an upload: the stored bytes (by ks3 key or store id) become a file, or a new version. */
    private BackendServer.Reply commit(long user, long gid, BackendServer.Request r) {
        JsonObject body = r.json().getAsJsonObject();
        String key = "ks3".equals(str(body, "store")) ? str(body, "sha1") : str(body, "store");
        byte[] data = key == null ? null : blobs.get(key);
        if (data == null || !groups.containsKey(gid)) {
            return error(400, err("InvalidArgument", "nothing was uploaded under that key"));
        }
        long parent = body.get("parentid").getAsLong();
        String name = str(body, "name");
        Map<String, Object> f = sibling(gid, parent, name);
        if (f != null && "file".equals(f.get("ftype"))) {
            f.put("bytes", data);
            f.put("fsize", (long) data.length);
            f.put("fsha", sha1(data));
            f.put("fver", ((Long) f.get("fver")) + 1);
            touch(f, user);
            event(user, f, "file_update", null);
        } else {
            if (f != null) {
                name = freeName(gid, parent, name);
            }
            f = newFile(user, gid, parent, name, "file", data);
            f.put("secure_guid", str(body, "secure_guid"));
            event(user, f, "file_create", null);
        }
        return BackendServer.Reply.json(map("fileinfo", view(f, user), "result", "ok"));
    }

    private BackendServer.Reply fileCalls(long user, List<String> q, BackendServer.Request r) {
        Map<String, Object> f = live(num(q.get(1)));
        if (f == null && !(q.size() == 3 && q.get(2).equals("preview") && "true".equals(r.param("recycle")))) {
            return notFound();
        }
        if (f == null) {
            f = files.get(num(q.get(1)));
            if (f == null) {
                return notFound();
            }
        }
        long fid = (Long) f.get("id");
        switch (q.get(2)) {
            case "preview":
                return BackendServer.Reply.json(map("preview_url", base + FILE + "/view/p/" + fid));
            case "events": {
                List<Map<String, Object>> all = new ArrayList<>(events.getOrDefault(fid, new ArrayList<>()));
                java.util.Collections.reverse(all);
                return BackendServer.Reply.json(map("events", page(all, r)));
            }
            case "comments": {
                List<Map<String, Object>> list = comments.computeIfAbsent(fid, k -> new ArrayList<>());
                if (r.method.equals("POST")) {
                    String text = str(r.json().getAsJsonObject(), "comment");
                    if (text == null || text.trim().isEmpty()) {
                        return error(400, err("InvalidArgument", "comment is empty"));
                    }
                    long now = now();
                    Map<String, Object> c = map("id", ids.incrementAndGet(), "fileid", fid, "groupid", f.get("groupid"),
                            "fver", f.get("fver"), "comment", text, "ctime", now, "mtime", now,
                            "creator", person(user), "modifier", person(user));
                    list.add(c);
                    event(user, f, "file_comment", c);
                    return BackendServer.Reply.json(c);
                }
                int index = r.param("index") == null ? 0 : (int) num(r.param("index"));
                int limit = r.param("limit") == null ? list.size() : (int) num(r.param("limit"));
                List<Map<String, Object>> out = new ArrayList<>(list.subList(Math.min(index, list.size()), Math.min(list.size(), index + limit)));
                return BackendServer.Reply.json(map("comments", out));
            }
            case "labels": {
                @SuppressWarnings("unchecked")
                List<Long> starred = (List<Long>) f.get("starred");
                if (r.method.equals("PUT")) {
                    if (!starred.contains(user)) {
                        starred.add(user);
                    }
                } else {
                    starred.remove(user);
                }
                return BackendServer.Reply.json(map("result", "ok"));
            }
            default:
                return notFound();
        }
    }

    private List<Map<String, Object>> labelled(long user) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> f : files.values()) {
            if (!Boolean.TRUE.equals(f.get("deleted")) && ((List<?>) f.get("starred")).contains(user)) {
                out.add(view(f, user));
            }
        }
        return out;
    }

    private BackendServer.Reply list(List<Map<String, Object>> out) {
        return BackendServer.Reply.json(map("files", out));
    }

    /** GET the link of a file (made on first ask) or of a sid; PUT changes it, or closes it when nothing is given. */
    private BackendServer.Reply linkCalls(long user, List<String> q, BackendServer.Request r) {
        String id = q.size() > 1 ? q.get(1) : "";
        Map<String, Object> link = links.get(id);
        Map<String, Object> f;
        if (link != null) {
            f = live((Long) link.get("fileid"));
        } else if (id.matches("\\d+")) {
            f = live(num(id));
            if (f != null) {
                link = linkOf((Long) f.get("id"));
                boolean scoped = r.param("range") != null || r.param("permission") != null;
                if (link == null && (r.method.equals("GET") || scoped)) {
                    link = map("sid", sid(), "fileid", f.get("id"), "userid", user, "chkcode", "", "clicked", 0,
                            "groupid", f.get("groupid"), "status", "open", "ranges", "anyone", "permission", "read",
                            "expire_period", 0, "expire_time", 0, "creator", person(user));
                    links.put((String) link.get("sid"), link);
                }
            }
        } else {
            f = null;
        }
        if (f == null || link == null) {
            return error(404, err("LinkNotExist", "the link does not exist"));
        }
        if (r.method.equals("PUT")) {
            String range = r.param("range");
            String permission = r.param("permission");
            String period = r.param("period");
            if (range == null && permission == null && period == null) {
                link.put("status", "close");
                return BackendServer.Reply.json(map("result", "ok"));
            }
            if (range != null) {
                link.put("ranges", range);
            }
            if (permission != null) {
                link.put("permission", permission);
            }
            if (period != null) {
                link.put("expire_period", num(period));
                link.put("expire_time", num(period) == 0 ? 0 : now() + num(period) * 86400);
            }
            link.put("status", "open");
        } else if (links.get(id) != null) {
            // a link opened by its sid: closed links are gone and a password must match
            if ("close".equals(link.get("status"))) {
                return error(404, err("LinkNotExist", "the link is closed"));
            }
            String chk = (String) link.get("chkcode");
            if (!chk.isEmpty() && !chk.equals(r.param("chkcode"))) {
                return error(403, err("InvalidChkcode", "wrong password"));
            }
            link.put("clicked", ((Number) link.get("clicked")).longValue() + 1);
        }
        Map<String, Object> info = new LinkedHashMap<>(view(f, user));
        info.put("link", link);
        info.put("group", groupView(groups.get((Long) f.get("groupid")), user));
        info.put("link_members", person((Long) link.get("userid")));
        info.put("user_permission", "write");
        return BackendServer.Reply.json(info);
    }

    private BackendServer.Reply recycles(long user, List<String> q, BackendServer.Request r, long gid) {
        if (q.size() == 3 && q.get(1).equals("batch")) {
            List<Long> fileIds = longs(r.json().getAsJsonObject().getAsJsonArray("fileids"));
            for (long id : fileIds) {
                Map<String, Object> f = files.get(id);
                if (f == null || !Boolean.TRUE.equals(f.get("deleted"))) {
                    continue;
                }
                if (q.get(2).equals("recover")) {
                    f.put("deleted", false);
                    Map<String, Object> parent = files.get((Long) f.get("parentid"));
                    if (parent != null && Boolean.TRUE.equals(parent.get("deleted"))) {
                        f.put("parentid", 0L);
                    }
                    event(user, f, "file_recover", null);
                } else {
                    destroy(id);
                }
            }
            return BackendServer.Reply.json(map("result", "ok"));
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> f : new ArrayList<>(files.values())) {
            if (Boolean.TRUE.equals(f.get("deleted")) && (gid < 0 || gid == (Long) f.get("groupid"))
                    && canSee(groups.get((Long) f.get("groupid")), user)) {
                if (r.method.equals("DELETE")) {
                    destroy((Long) f.get("id"));
                } else {
                    out.add(view(f, user));
                }
            }
        }
        if (r.method.equals("DELETE")) {
            return BackendServer.Reply.json(map("result", "ok"));
        }
        // a bare array, not an object
        return BackendServer.Reply.json(page(out, r));
    }

    private BackendServer.Reply contactGroup(long user, List<String> q, BackendServer.Request r) {
        if (q.size() != 4 || !q.get(1).equals("contacts")) {
            return error(404, err("NotFound", "no such call"));
        }
        long cid = num(q.get(2));
        Map<String, Object> g = null;
        for (Map<String, Object> each : groups.values()) {
            if ("normal".equals(each.get("type")) && ((Long) each.get("contacts_id")) == cid) {
                g = each;
            }
        }
        if (g == null) {
            // the chat group of that id (the IM stand-in's) names the cloud group made for it
            Map<String, Object> chat = ImModule.GROUPS.get(String.valueOf(cid));
            g = group("normal", chat == null ? "Group " + cid : String.valueOf(chat.get("subject")), user);
            g.put("contacts_id", cid);
            g.put("contacts_type", chat == null ? 2 : ((Number) chat.get("type")).intValue());
        }
        if (q.get(3).equals("group")) {
            return BackendServer.Reply.json(groupView(g, user));
        }
        if (r.method.equals("PUT")) {
            g.put("im_push", Boolean.parseBoolean(r.param("im_push")));
            return BackendServer.Reply.json(map("result", "ok"));
        }
        return BackendServer.Reply.json(map("contactsid", cid, "contacts_type", g.get("contacts_type"), "groupid", g.get("id"),
                "im_push", g.get("im_push"), "name", g.get("name"), "type", g.get("type")));
    }

    /** Preview (p/{fileid}) and shared-link (l/{sid}) pages for the WebView. */
    private BackendServer.Reply view(String kind, String id, BackendServer.Request r) {
        Map<String, Object> f;
        if (kind.equals("l")) {
            Map<String, Object> link = links.get(id);
            if (link == null || "close".equals(link.get("status"))) {
                return html("<p id=\"error\">The link does not exist.</p>");
            }
            String chk = (String) link.get("chkcode");
            if (!chk.isEmpty() && !chk.equals(r.param("chkcode"))) {
                return html("<p>This link has a password.</p><input id=\"psw\"/>"
                        + "<button id=\"ok\" onclick=\"qing.handlePassword(document.getElementById('psw').value)\">OK</button>");
            }
            f = live((Long) link.get("fileid"));
        } else {
            f = files.get(num(id));
        }
        if (f == null) {
            return html("<p id=\"error\">The file does not exist.</p>");
        }
        byte[] data = (byte[]) f.get("bytes");
        String text = data == null ? "" : new String(data, StandardCharsets.UTF_8)
                .replace("&", "&amp;").replace("<", "&lt;");
        return html("<h3>" + f.get("fname") + "</h3><pre>" + text + "</pre>");
    }

    // ---------------------------------------------------------------- state

    private Map<String, Object> group(String type, String name, long user) {
        long id = ids.incrementAndGet();
        long now = now();
        Map<String, Object> g = map("id", id, "name", name, "type", type, "corpid", Seed.get().company.id,
                "contacts_id", 0L, "contacts_type", 0, "creator", person(user), "ctime", now, "mtime", now, "utime", now,
                "default", false, "default_type", "", "event_alert", 1, "im_push", true,
                "member_count_limit", 500, "price", 0, "user_team_role", 0, "owner", user);
        groups.put(id, g);
        return g;
    }

    /** The user's own "special" (my documents) or "tmp" group, made on first ask. */
    private Map<String, Object> own(long user, String type) {
        for (Map<String, Object> g : groups.values()) {
            if (type.equals(g.get("type")) && ((Long) g.get("owner")) == user) {
                return g;
            }
        }
        return group(type, type.equals("special") ? "My documents" : "Received files", user);
    }

    private boolean canSee(Map<String, Object> g, long user) {
        return g != null && ("normal".equals(g.get("type")) || ((Long) g.get("owner")) == user);
    }

    private boolean visible(Map<String, Object> f, long user) {
        return !Boolean.TRUE.equals(f.get("deleted")) && canSee(groups.get((Long) f.get("groupid")), user)
                && !hiddenByParent(f);
    }

    private boolean hiddenByParent(Map<String, Object> f) {
        Map<String, Object> parent = files.get((Long) f.get("parentid"));
        return parent != null && (Boolean.TRUE.equals(parent.get("deleted")) || hiddenByParent(parent));
    }

    private Map<String, Object> newFile(long user, long gid, long parent, String name, String type, byte[] data) {
        long id = ids.incrementAndGet();
        long now = now();
        Map<String, Object> f = map("id", id, "fileid", id, "groupid", gid, "parentid", parent, "fname", name,
                "fsize", data == null ? 0L : (long) data.length, "fsha", data == null ? "" : sha1(data), "ftype", type,
                "fver", 1L, "ctime", now, "mtime", now, "store", 0L, "storeid", "", "deleted", false,
                "creator", person(user), "modifier", person(user), "contacts_id", 0L);
        f.put("bytes", data);
        f.put("starred", new ArrayList<Long>());
        f.put("sent", new ArrayList<String>());
        files.put(id, f);
        return f;
    }

    /** What the client sees of a file: no bytes, its star label (no labels when unstarred), link id and the user's rights in its group. */
    private Map<String, Object> view(Map<String, Object> f, long user) {
        Map<String, Object> out = new LinkedHashMap<>(f);
        out.remove("bytes");
        out.remove("starred");
        out.remove("sent");
        if (((List<?>) f.get("starred")).contains(user)) {
            out.put("labels", java.util.Collections.singletonList(
                    map("labelid", 1, "name", "star", "type", "star", "ctime", f.get("mtime"))));
        }
        Map<String, Object> link = linkOf((Long) f.get("id"));
        if (link != null && "open".equals(link.get("status"))) {
            out.put("linkId", link.get("sid"));
        }
        out.put("user_acl", acl(fileRole(f, user)));
        return out;
    }

    @SuppressWarnings("unchecked")
    private static List<String> sentTo(Map<String, Object> f) {
        return (List<String>) f.get("sent");
    }

    /** The user's role in the file's group, else a member's on a file sent to the user or to a chat group of the user's. */
    private String fileRole(Map<String, Object> f, long user) {
        String role = role(groups.get((Long) f.get("groupid")), user);
        if (role != null) {
            return role;
        }
        for (String target : sentTo(f)) {
            String id = target.substring(target.indexOf('_') + 1);
            Set<Long> members = ImModule.GROUP_MEMBERS.get(id);
            if (target.equals("user_" + user) || target.startsWith("contacts_") && members != null && members.contains(user)) {
                return "member";
            }
        }
        return null;
    }

    /** A call on files sent to the user, in a group the user does not see: a file's info, or a copy of files. */
    private boolean onSentFiles(long user, List<String> q, BackendServer.Request r) {
        List<Long> ids;
        if (q.size() == 4 && r.method.equals("GET")) {
            ids = java.util.Collections.singletonList(num(q.get(3)));
        } else if (q.size() == 5 && q.get(3).equals("batch") && q.get(4).equals("copy")) {
            ids = longs(r.json().getAsJsonObject().getAsJsonArray("fileids"));
        } else {
            return false;
        }
        for (long id : ids) {
            Map<String, Object> f = live(id);
            if (f == null || fileRole(f, user) == null) {
                return false;
            }
        }
        return true;
    }

    private Map<String, Object> linkOf(long fileId) {
        for (Map<String, Object> l : links.values()) {
            if (((Long) l.get("fileid")) == fileId) {
                return l;
            }
        }
        return null;
    }

    /** Full rights for the group's creator and admins; a member reads, downloads, copies and adds; others nothing. */
    private static Map<String, Object> acl(String role) {
        int all = "creator".equals(role) || "admin".equals(role) ? 1 : 0;
        int member = role == null ? 0 : 1;
        return map("read", member, "share", all, "update", all, "rename", all, "download", member, "delete", all, "move", all,
                "copy", member, "upload", member, "new_empty", member, "secret", 0);
    }

    /**
     * The user's role in the group: in a chat group's as the chat gives it (1 owner, 2 admin,
     * 3 member); else its owner is the creator and, in a team group, anyone else a member; null
     * for one who is not a member.
     */
    private static String role(Map<String, Object> g, long user) {
        Map<Long, Integer> chat = ImModule.ROLES.get(String.valueOf(g.get("contacts_id")));
        if (chat == null) {
            return ((Long) g.get("owner")) == user ? "creator" : "normal".equals(g.get("type")) ? "member" : null;
        }
        Integer role = chat.get(user);
        return role == null ? null : role == 1 ? "creator" : role == 2 ? "admin" : "member";
    }

    /** A group as the user sees it: its member count and the user's role. */
    private static Map<String, Object> groupView(Map<String, Object> g, long user) {
        Map<String, Object> out = new LinkedHashMap<>(g);
        Set<Long> members = ImModule.GROUP_MEMBERS.get(String.valueOf(g.get("contacts_id")));
        out.put("member_count", members == null ? 1 : members.size());
        String role = role(g, user);
        out.put("user_role", role == null ? "" : role);
        return out;
    }

    private List<Map<String, Object>> children(long gid, long parent) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> f : files.values()) {
            if (((Long) f.get("groupid")) == gid && ((Long) f.get("parentid")) == parent && !Boolean.TRUE.equals(f.get("deleted"))) {
                out.add(f);
            }
        }
        return out;
    }

    private Map<String, Object> sibling(long gid, long parent, String name) {
        for (Map<String, Object> f : children(gid, parent)) {
            if (f.get("fname").equals(name)) {
                return f;
            }
        }
        return null;
    }

    private String freeName(long gid, long parent, String name) {
        int dot = name.lastIndexOf('.');
        String stem = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; ; i++) {
            String candidate = stem + "(" + i + ")" + ext;
            if (sibling(gid, parent, candidate) == null) {
                return candidate;
            }
        }
    }

    private Map<String, Object> live(long id) {
        Map<String, Object> f = files.get(id);
        return f == null || Boolean.TRUE.equals(f.get("deleted")) ? null : f;
    }

    private boolean isUnder(long folder, long ancestor) {
        Map<String, Object> f = files.get(folder);
        while (f != null) {
            if (((Long) f.get("parentid")) == ancestor) {
                return true;
            }
            f = files.get((Long) f.get("parentid"));
        }
        return false;
    }

    private void moveChildren(long folder, long gid) {
        for (Map<String, Object> f : files.values()) {
            if (((Long) f.get("parentid")) == folder) {
                f.put("groupid", gid);
                moveChildren((Long) f.get("id"), gid);
            }
        }
    }

    private void copy(long user, Map<String, Object> f, long gid, long parent) {
        String name = sibling(gid, parent, (String) f.get("fname")) == null ? (String) f.get("fname")
                : freeName(gid, parent, (String) f.get("fname"));
        Map<String, Object> c = newFile(user, gid, parent, name, (String) f.get("ftype"), (byte[]) f.get("bytes"));
        event(user, c, "file_create", null);
        for (Map<String, Object> child : children((Long) f.get("groupid"), (Long) f.get("id"))) {
            copy(user, child, gid, (Long) c.get("id"));
        }
    }

    private void delete(long user, Map<String, Object> f) {
        f.put("deleted", true);
        touch(f, user);
        event(user, f, "file_delete", null);
    }

    private void destroy(long id) {
        for (Map<String, Object> child : new ArrayList<>(files.values())) {
            if (((Long) child.get("parentid")) == id) {
                destroy((Long) child.get("id"));
            }
        }
        files.remove(id);
        comments.remove(id);
        events.remove(id);
        links.values().removeIf(l -> ((Long) l.get("fileid")) == id);
    }

    private void touch(Map<String, Object> f, long user) {
        f.put("mtime", now());
        f.put("modifier", person(user));
    }

    private long usedBytes(long gid) {
        long used = 0;
        for (Map<String, Object> f : files.values()) {
            if (gid < 0 || gid == (Long) f.get("groupid")) {
                used += (Long) f.get("fsize");
            }
        }
        return used;
    }

    private void event(long user, Map<String, Object> f, String type, Map<String, Object> comment) {
        long now = now();
        Map<String, Object> parent = files.get((Long) f.get("parentid"));
        String name = (String) f.get("fname");
        Map<String, Object> data = map("fname", name, "fver", f.get("fver"), "fsize", f.get("fsize"),
                "ext", name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "", "parentid", f.get("parentid"),
                "parent_name", parent == null ? "" : parent.get("fname"),
                "comment_content", comment == null ? "" : comment.get("comment"));
        Map<String, Object> person = person(user);
        person.put("corpid", Seed.get().company.id);
        Map<String, Object> g = groups.get((Long) f.get("groupid"));
        events.computeIfAbsent((Long) f.get("id"), k -> new ArrayList<>()).add(map("id", ids.incrementAndGet(),
                "groupid", f.get("groupid"), "commentid", comment == null ? 0 : comment.get("id"),
                "group_name", g == null ? "" : g.get("name"), "fileid", f.get("id"), "type", type, "operator", person,
                "data_version", 1, "data", data, "ctime", now, "mtime", now));
    }

    private Long user(BackendServer.Request r) {
        String auth = r.header("Authorization");
        if (auth == null) {
            return null;
        }
        String[] parts = auth.split(":");
        return parts.length == 3 ? accessIds.get(parts[1]) : null;
    }

    private static Map<String, Object> person(long user) {
        return map("id", user, "name", name(user), "avatar", "");
    }

    private static String name(long user) {
        Seed.User u = Seed.get().user(user);
        return u == null ? String.valueOf(user) : u.name;
    }

    private String sid() {
        StringBuilder sb = new StringBuilder();
        java.util.Random random = new java.util.Random(ids.incrementAndGet());
        for (int i = 0; i < 10; i++) {
            sb.append((char) ('a' + random.nextInt(26)));
        }
        return sb.toString();
    }

    private static <T> List<T> page(List<T> all, BackendServer.Request r) {
        int offset = r.param("offset") == null ? 0 : (int) num(r.param("offset"));
        int count = r.param("count") == null ? all.size() : (int) num(r.param("count"));
        return new ArrayList<>(all.subList(Math.min(offset, all.size()), (int) Math.min(all.size(), (long) offset + count)));
    }

    private static void sort(List<Map<String, Object>> list, String orderBy, String order) {
        String key = orderBy == null ? "mtime" : orderBy;
        java.util.Comparator<Map<String, Object>> c = (a, b) -> {
            Object x = a.get(key);
            Object y = b.get(key);
            if (x instanceof Long && y instanceof Long) {
                return Long.compare((Long) x, (Long) y);
            }
            return String.valueOf(x).compareToIgnoreCase(String.valueOf(y));
        };
        list.sort("DESC".equalsIgnoreCase(order) ? c.reversed() : c);
    }

    /**
     * multipart/form-data: text fields as strings, file parts as bytes. The body is streamed to a
     * file and read from there, so an upload is held in memory once, as it is stored.
     */
    private static Map<String, Object> multipart(BackendServer.Request r) throws IOException {
        Map<String, Object> out = new LinkedHashMap<>();
        String type = r.header("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        ByteBuffer body;
        try (FileChannel spool = FileChannel.open(Files.createTempFile("upload", ".part"), StandardOpenOption.READ,
                StandardOpenOption.WRITE, StandardOpenOption.DELETE_ON_CLOSE)) {
            r.exchange.getRequestBody().transferTo(Channels.newOutputStream(spool));
            body = spool.map(FileChannel.MapMode.READ_ONLY, 0, spool.size());
        }
        byte[] sep = boundary.getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, sep, start);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(bytes(body, start, headEnd), StandardCharsets.UTF_8);
            int nameAt = head.indexOf("name=\"") + 6;
            String name = head.substring(nameAt, head.indexOf('"', nameAt));
            byte[] value = bytes(body, headEnd + 4, next - 2);
            out.put(name, head.contains("filename=") ? value : new String(value, StandardCharsets.UTF_8));
            pos = next;
        }
        return out;
    }

    private static byte[] bytes(ByteBuffer data, int from, int to) {
        byte[] out = new byte[to - from];
        data.get(from, out);
        return out;
    }

    private static int indexOf(ByteBuffer data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.limit() - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data.get(i + j) != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String cookie(BackendServer.Request r, String name) {
        String cookies = r.header("Cookie");
        if (cookies != null) {
            for (String c : cookies.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) {
                    return kv[1];
                }
            }
        }
        return "";
    }

    private static List<Long> longs(JsonArray array) {
        List<Long> out = new ArrayList<>();
        for (JsonElement e : array) {
            out.add(e.getAsLong());
        }
        return out;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static long num(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String sha1(byte[] data) {
        try {
            return hex(MessageDigest.getInstance("SHA-1").digest(data));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            out.put((String) kv[i], kv[i + 1]);
        }
        return out;
    }

    private static String err(String code, String msg) {
        return BackendServer.GSON.toJson(map("result", code, "msg", msg));
    }

    private static BackendServer.Reply error(int status, String body) {
        return new BackendServer.Reply(status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static BackendServer.Reply notFound() {
        return error(404, err("FileNotExist", "the file does not exist"));
    }

    private static BackendServer.Reply html(String body) {
        return BackendServer.Reply.bytes(("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8),
                "text/html; charset=utf-8");
    }
}
