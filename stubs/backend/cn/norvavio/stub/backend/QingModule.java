package cn.norvavio.stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.CRC32;

/**
 * Stand-in for the second cloud SDK's servers: its account server under
 * {@link #ACCOUNT} (sign-in, sessions, profile, company, vip, space; the licence and CD-key calls
 * always refuse) and its cloud server under {@link #FILE} (groups and their files, the KP block
 * store with its RC4 chunk bodies, roaming records, devices). The app reaches them through the
 * SDK's server settings, which the company's drive and account hosts fill: CloudModule serves
 * those and hands on the calls that are this SDK's. State is kept in memory; replies use the SDK's envelope
 * ({"result":"ok",...}). Cloud requests are signed (WPS-2): the access id names the user and the
 * signature is checked against its secret key.
 */
public final class QingModule implements BackendServer.Module {

    /** The company's drive and account hosts, which CloudModule serves and hands these calls on from. */
    public static final String FILE = CloudModule.FILE;
    public static final String ACCOUNT = CloudModule.ACCOUNT;

    private static final int BLOCK_SIZE = 4 * 1024 * 1024;
    private static final long SPACE_TOTAL = 10L * 1024 * 1024 * 1024;

    private final AtomicLong ids = new AtomicLong(5000);
    private final Map<String, Long> sids = new LinkedHashMap<>();
    private final Map<String, String[]> accessIds = new LinkedHashMap<>();
    private final Map<Long, Map<String, Object>> profiles = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> files = new LinkedHashMap<>();
    private final Map<String, byte[]> blocks = new LinkedHashMap<>();
    private final Map<String, Upload> uploads = new LinkedHashMap<>();
    private final Map<String, Chunked> chunked = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> roaming = new LinkedHashMap<>();
    private final Map<Long, Boolean> roamingSwitch = new LinkedHashMap<>();
    private final Map<Long, Map<String, Map<String, Object>>> devices = new LinkedHashMap<>();
    private long lastOpversion;
    private String base = "";

    /** An upload that was asked for: its secure key and the blocks the client announced. */
    private static final class Upload {
        final String secureKey = hex(UUID.randomUUID().toString().replace("-", "").getBytes(StandardCharsets.US_ASCII)).substring(0, 32);
        final List<JsonObject> blockInfos = new ArrayList<>();
    }

    /** One block arriving in chunks. */
    private static final class Chunked {
        final Upload upload;
        final int index;
        final byte[] data;
        int length;

        Chunked(Upload upload, int index, int size) {
            this.upload = upload;
            this.index = index;
            this.data = new byte[size];
        }
    }

    @Override
    public void register(BackendServer server) {
        CloudModule.qingAccount = r -> {
            synchronized (this) {
                base = "http://" + r.header("Host");
                return account(r, r.segments(ACCOUNT));
            }
        };
        CloudModule.qingFile = r -> {
            synchronized (this) {
                List<String> p = r.segments(FILE);
                // its own calls: its block store's, and those signed with an access id it gave
                String[] auth = String.valueOf(r.header("Authorization")).split(":");
                boolean store = p.size() >= 2 && p.get(0).equals("kp") && !p.get(1).equals("upload");
                if (!store && !(auth.length == 3 && accessIds.containsKey(auth[1]))) {
                    return null;
                }
                base = "http://" + r.header("Host");
                return cloud(r, p);
            }
        };
    }

    // ---------------------------------------------------------------- account server

    private BackendServer.Reply account(BackendServer.Request r, List<String> p) throws Exception {
        String path = String.join("/", p);
        switch (path) {
            case "api/server/check":
                return ok(map());
            case "api/login": {
                Seed.User user = Seed.get().userByLogin(String.valueOf(r.param("username")));
                if (user == null) {
                    return error("UserNotExist");
                }
                if (!user.password.equals(r.param("password"))) {
                    return error("wrongPassword");
                }
                String sid = UUID.randomUUID().toString().replace("-", "");
                sids.put(sid, user.id);
                return ok(session(user.id, sid));
            }
            case "api/login/thirdparty":
                // The seed has no accounts of other providers.
                return error("InvalidAccount");
            case "api/session/exchange": {
                // A web sign-in hands over its wps_sid as the ssid.
                Long user = sids.get(r.param("ssid"));
                return user == null ? error("userNotLogin") : ok(session(user, r.param("ssid")));
            }
            case "api/login/xiaomi":
                return error("InvalidAccount");
            default:
                if (p.size() == 3 && p.get(1).equals("companies")) {
                    Seed.Company company = Seed.get().company;
                    return String.valueOf(company.id).equals(p.get(2))
                            ? ok(map("company", map("companyid", company.id, "name", company.name)))
                            : error("CompanyNotExists");
                }
                if (p.size() == 4 && p.get(1).equals("users")) {
                    return userAccount(Long.parseLong(p.get(2)), p.get(3));
                }
                if (path.equals("api/cdkey/check")) {
                    // No CD key is ever valid here.
                    return error("InvalidCDKey");
                }
        }
        Long user = signedIn(r);
        if (user == null) {
            return error("userNotLogin");
        }
        Map<String, Object> profile = profile(user);
        switch (path) {
            case "api/session":
                return ok(session(user, sidOf(r)));
            case "api/logout":
                sids.remove(sidOf(r));
                accessIds.values().removeIf(a -> a[2].equals(sidOf(r)));
                return ok(map());
            case "api/user":
                return ok(map("user", userJson(user)));
            case "api/user/bind":
                profile.put("phonenumber", r.param("mobile"));
                profile.put("email", r.param("email"));
                return ok(map());
            case "api/user/contact": {
                Seed.User seed = Seed.get().userByLogin(String.valueOf(r.param("account")));
                return seed == null ? error("UserNotExist") : ok(map("phone", seed.phone, "email", seed.email));
            }
            case "api/login/redirect": {
                String url = r.param("url");
                return ok(map("url", url + (url.contains("?") ? "&" : "?") + "wps_sid=" + sidOf(r)));
            }
            case "api/user/nickname":
                profile.put("nickname", r.param("nickname"));
                return ok(map());
            case "api/user/gender":
                profile.put("sex", r.param("sex"));
                return ok(map());
            case "api/user/birthday":
                profile.put("birth_time", Long.parseLong(r.param("birth_time")));
                return ok(map());
            case "api/user/job":
                profile.put("job", r.param("job"));
                profile.put("hobbies", r.param("hobbies"));
                profile.put("industry", r.param("industry"));
                return ok(map());
            case "api/user/address":
                for (String key : new String[]{"province", "city", "district", "address"}) {
                    profile.put(key, r.param(key));
                }
                return ok(map());
            case "api/user/avatar/uptoken":
                return ok(map("token", UUID.randomUUID().toString()));
            case "api/user/avatar":
                profile.put("pic", r.param("key"));
                return ok(map());
            default:
                return BackendServer.Reply.status(404, "no endpoint " + r.path);
        }
    }

    private BackendServer.Reply userAccount(long user, String what) {
        switch (what) {
            case "vip":
                return ok(map("vip_info", map("exp", 0, "level", 0, "wealth", 0)));
            case "space": {
                long used = 0;
                for (Map<String, Object> f : files.values()) {
                    if (Long.valueOf(user).equals(f.get("userid"))) {
                        used += (Long) f.get("fsize");
                    }
                }
                return ok(map("space", map("used", used, "available", SPACE_TOTAL - used, "total", SPACE_TOTAL)));
            }
            case "license":
                // The licence server refuses every user.
                return error("LicenseNotFound");
            default:
                return BackendServer.Reply.status(404, "no endpoint " + what);
        }
    }

    private Map<String, Object> session(long user, String sid) {
        String accessId = hex(sha1((sid + ids.incrementAndGet()).getBytes(StandardCharsets.UTF_8)));
        String secret = UUID.randomUUID().toString().replace("-", "");
        accessIds.put(accessId, new String[]{String.valueOf(user), secret, sid});
        return map("userid", String.valueOf(user), "wps_sid", sid, "accessid", accessId, "secretkey", secret, "firstlogin", false);
    }

    private Map<String, Object> profile(long user) {
        return profiles.computeIfAbsent(user, id -> {
            Seed.User seed = Seed.get().user(id);
            return map("nickname", seed.name, "email", seed.email, "phonenumber", seed.phone, "sex", "", "birth_time", 0L,
                    "job", seed.title, "hobbies", "", "pic", "");
        });
    }

    private Map<String, Object> userJson(long user) {
        Map<String, Object> p = profile(user);
        Seed.User seed = Seed.get().user(user);
        List<String> hobbies = new ArrayList<>();
        if (!String.valueOf(p.get("hobbies")).isEmpty()) {
            hobbies.add(String.valueOf(p.get("hobbies")));
        }
        Map<String, Object> out = map("userid", String.valueOf(user), "nickname", p.get("nickname"), "email", p.get("email"),
                "phonenumber", p.get("phonenumber"), "companyid", Seed.get().company.id, "sex", p.get("sex"),
                "pic", p.get("pic"), "role", List.of("user"), "regtime", 0,
                "extends", map("loginmode", "password", "profile", map("contact_phone", seed.phone, "contact_name", seed.name,
                        "job", p.get("job"), "job_title", seed.title, "birth_time", p.get("birth_time"), "hobbies", hobbies)));
        for (String key : new String[]{"city", "address"}) {
            if (p.containsKey(key)) {
                out.put(key, p.get(key));
            }
        }
        return out;
    }

    private Long signedIn(BackendServer.Request r) {
        String sid = sidOf(r);
        return sid == null ? null : sids.get(sid);
    }

    private static String sidOf(BackendServer.Request r) {
        String cookie = r.header("Cookie");
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("wps_sid")) {
                    return kv[1];
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- cloud server

    private BackendServer.Reply cloud(BackendServer.Request r, List<String> p) throws Exception {
        if (p.size() >= 2 && p.get(0).equals("kp")) {
            return store(r, p);
        }
        String auth = r.header("Authorization");
        String[] parts = auth == null ? new String[0] : auth.split(":");
        String[] key = parts.length == 3 ? accessIds.get(parts[1]) : null;
        if (key == null) {
            return error("InvalidAccessId");
        }
        String expected = hex(sha1((key[1] + nz(r.header("Content-MD5")) + nz(r.header("Content-Type")) + nz(r.header("Date")))
                .getBytes(StandardCharsets.UTF_8)));
        if (!parts[2].equals(expected)) {
            return error("InvalidSignature");
        }
        long user = Long.parseLong(key[0]);
        device(user, r);
        String path = String.join("/", p);
        String m = r.method;
        switch (path) {
            case "api/groups":
                if (m.equals("POST")) {
                    return ok(map("group", groupJson(newGroup(user, r.param("name"), nz(r.param("type"), "normal")))));
                }
                return ok(map("groups", myGroups(user)));
            case "api/groups/private":
                return ok(map("group", groupJson(special(user, "private"))));
            case "api/groups/private/files":
                return ok(map("files", children((String) special(user, "private").get("groupid"), "0")));
            case "api/groups/temporary":
                return ok(map("group", groupJson(special(user, "tmp"))));
            case "api/files/upload/univ_request":
                return ok(map("uploadinfo", map("store", "kp")));
            case "api/files/upload/request":
                return m.equals("POST") ? uploadRequest(r) : error("notAllowType");
            case "api/files/search":
                return ok(map("files", search(user, null, r.param("searchname"))));
            case "api/devices":
                if (m.equals("DELETE")) {
                    devices.getOrDefault(user, new LinkedHashMap<>()).remove(r.param("devid"));
                    return ok(map());
                }
                return ok(map("devs", devices.getOrDefault(user, new LinkedHashMap<>())));
            case "api/client_cfg":
                return ok(map("cfg", "{\"allow_cache\":1}"));
            case "api/roaminginfos":
                return m.equals("POST") ? createRoaming(user, r) : ok(map("roaminginfos", roamingOf(user, false, r.param("app_type"))));
            case "api/roaminginfos/collection": {
                List<Map<String, Object>> list = roamingOf(user, true, r.param("app_type"));
                return ok(map("sort_time", list.isEmpty() ? 0 : list.get(list.size() - 1).get("collection_time"), "roaminginfos", list));
            }
            case "api/roaminginfos/max_opversion":
                return ok(map("max_opversion", roamingOf(user, false, null).stream().mapToLong(x -> (Long) x.get("mtime")).max().orElse(0)));
            case "api/raw_roaminginfos":
                return ok(map("roaminginfos", rawRoaming(user, r)));
            case "api/roaminginfos/search": {
                String name = nz(r.param("name"));
                List<Map<String, Object>> out = new ArrayList<>();
                for (Map<String, Object> x : roamingOf(user, false, null)) {
                    if (String.valueOf(x.get("name")).contains(name)) {
                        out.add(x);
                    }
                }
                return ok(map("roaminginfos", out));
            }
            default:
                break;
        }
        if (p.size() >= 3 && p.get(1).equals("groups")) {
            return group(user, r, p);
        }
        if (p.size() >= 4 && p.get(1).equals("v3") && p.get(2).equals("groups")) {
            return groupV3(user, r, p.get(3), String.join("/", p.subList(4, p.size())));
        }
        if (p.size() >= 3 && p.get(1).equals("files")) {
            return file(user, r, p);
        }
        if (p.size() >= 3 && p.get(1).equals("roaminginfos")) {
            return roamingRecord(user, r, p.get(2));
        }
        if (p.size() >= 3 && p.get(1).equals("users")) {
            if (p.size() == 4 && p.get(3).equals("roamingswitch")) {
                roamingSwitch.put(user, "1".equals(r.param("switch")) || "true".equals(r.param("switch")));
                return ok(map());
            }
            return ok(map("user", map("userid", String.valueOf(user), "roaming_switch", roamingSwitch.getOrDefault(user, true) ? 1 : 0)));
        }
        return BackendServer.Reply.status(404, "no endpoint " + r.path);
    }

    private void device(long user, BackendServer.Request r) {
        String id = r.header("Device-Id");
        if (id != null) {
            devices.computeIfAbsent(user, u -> new LinkedHashMap<>()).put(id, map("ip", "127.0.0.1", "name", nz(r.header("Device-Name")),
                    "client_ver", nz(r.header("X-Client-Ver")), "last_time", now(), "dev_type", nz(r.header("Device-Type"))));
        }
    }

    // groups

    private Map<String, Object> newGroup(long user, String name, String type) {
        String id = String.valueOf(ids.incrementAndGet());
        Map<String, Object> g = map("groupid", id, "name", name, "creator", user, "group_type", type, "ctime", now(), "mtime", now());
        g.put("members", new HashSet<>(List.of(user)));
        groups.put(id, g);
        return g;
    }

    /** The user's private space ("private") or roaming group ("tmp"), made on first use. */
    private Map<String, Object> special(long user, String type) {
        for (Map<String, Object> g : groups.values()) {
            if (type.equals(g.get("group_type")) && Long.valueOf(user).equals(g.get("creator"))) {
                return g;
            }
        }
        return newGroup(user, type, type);
    }

    @SuppressWarnings("unchecked")
    private boolean member(long user, String groupId) {
        Map<String, Object> g = groups.get(groupId);
        return g != null && ((Set<Long>) g.get("members")).contains(user);
    }

    /** All the user's groups, the private space and the roaming group included. */
    private List<Map<String, Object>> myGroups(long user) {
        special(user, "private");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> g : groups.values()) {
            if (member(user, (String) g.get("groupid"))) {
                out.add(groupJson(g));
            }
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> groupJson(Map<String, Object> g) {
        Map<String, Object> out = new LinkedHashMap<>(g);
        out.remove("members");
        out.put("member_count", ((Set<Long>) g.get("members")).size());
        out.put("file_count", children((String) g.get("groupid"), null).size());
        return out;
    }

    private BackendServer.Reply group(long user, BackendServer.Request r, List<String> p) throws Exception {
        String gid = p.get(2);
        if (!member(user, gid)) {
            return error("GroupNotExist");
        }
        String rest = String.join("/", p.subList(3, p.size()));
        switch (rest) {
            case "":
                if (r.method.equals("PUT") && r.param("name") != null) {
                    groups.get(gid).put("name", r.param("name"));
                }
                return ok(map("group", groupJson(groups.get(gid))));
            case "files":
                return ok(map("files", children(gid, nz(r.param("parentid"), "0"))));
            case "files/search":
                return ok(map("files", search(user, gid, r.param("searchname"))));
            case "files_blocked":
                return commit(user, gid, r);
            case "files/move":
                return moveOrCopy(user, r, gid, gid, false);
            case "files_delete_v2": {
                JsonArray fails = new JsonArray();
                for (String fid : ids(r.param("fileids"))) {
                    Map<String, Object> f = files.get(fid);
                    if (f == null || !gid.equals(f.get("groupid"))) {
                        fails.add(BackendServer.GSON.toJsonTree(map("fileid", fid, "result", "fileNotExists")));
                    } else {
                        delete(fid);
                    }
                }
                return ok(map("faillist", fails));
            }
            default:
                if (p.size() == 6 && rest.startsWith("files/move/")) {
                    return moveOrCopy(user, r, gid, p.get(5), false);
                }
                return BackendServer.Reply.status(404, "no endpoint " + r.path);
        }
    }

    /** The v3 form of a group (its fields at the top level), its update and the batch copy. */
    @SuppressWarnings("unchecked")
    private BackendServer.Reply groupV3(long user, BackendServer.Request r, String gid, String rest) {
        if (!member(user, gid)) {
            return error("GroupNotExist");
        }
        Map<String, Object> g = groups.get(gid);
        if (rest.equals("files/batch/copy")) {
            return moveOrCopy(user, r, gid, r.param("target_groupid"), true);
        }
        if (!rest.isEmpty()) {
            return BackendServer.Reply.status(404, "no endpoint " + r.path);
        }
        if (r.method.equals("PUT")) {
            if (r.param("name") != null) {
                g.put("name", r.param("name"));
            }
            if (r.param("event_alert") != null) {
                g.put("event_alert", r.param("event_alert"));
            }
            g.put("mtime", now());
        }
        return ok(map("id", Long.parseLong(gid), "corpid", Seed.get().company.id, "name", g.get("name"), "type", g.get("group_type"),
                "ctime", g.get("ctime"), "mtime", g.get("mtime"), "member_count", ((Set<Long>) g.get("members")).size(),
                "user_role", Long.valueOf(user).equals(g.get("creator")) ? "creator" : "member",
                "event_alert", g.getOrDefault("event_alert", "0")));
    }

    private BackendServer.Reply moveOrCopy(long user, BackendServer.Request r, String gid, String target, boolean copy) {
        String parent = nz(r.param(copy ? "target_parentid" : "targetid"), "0");
        if (!member(user, target)) {
            return error("GroupNotExist");
        }
        for (String fid : ids(r.param("fileids"))) {
            Map<String, Object> f = files.get(fid);
            if (f == null) {
                return error("fileNotExists");
            }
            Map<String, Object> dest = copy ? new LinkedHashMap<>(f) : f;
            if (copy) {
                dest.put("fileid", String.valueOf(ids.incrementAndGet()));
                files.put((String) dest.get("fileid"), dest);
            }
            dest.put("groupid", target);
            dest.put("parentid", parent);
            dest.put("mtime", now());
        }
        return ok(map());
    }

    private List<Map<String, Object>> children(String gid, String parent) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> f : files.values()) {
            if (gid.equals(f.get("groupid")) && (parent == null || parent.equals(f.get("parentid")))) {
                out.add(fileJson(f));
            }
        }
        return out;
    }

    private List<Map<String, Object>> search(long user, String gid, String name) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> f : files.values()) {
            if (member(user, (String) f.get("groupid")) && (gid == null || gid.equals(f.get("groupid")))
                    && String.valueOf(f.get("fname")).contains(nz(name))) {
                out.add(fileJson(f));
            }
        }
        return out;
    }

    // files

    private BackendServer.Reply file(long user, BackendServer.Request r, List<String> p) {
        Map<String, Object> f = files.get(p.get(2));
        if (f == null || !member(user, (String) f.get("groupid"))) {
            return error("fileNotExists");
        }
        String what = p.size() > 3 ? p.get(3) : "";
        switch (what) {
            case "":
                return ok(map("files", children((String) f.get("groupid"), (String) f.get("fileid"))));
            case "metadata":
                return ok(map("fileinfo", fileJson(f)));
            case "rename": {
                String name = r.param("name");
                if (name == null || name.isEmpty()) {
                    return error("fileNameEmpty");
                }
                if (name.equals(f.get("fname"))) {
                    return error("fileNameNotChanged");
                }
                f.put("fname", name);
                f.put("mtime", now());
                for (Map<String, Object> x : roaming.values()) {
                    if (f.get("fileid").equals(x.get("fileid"))) {
                        x.put("name", name);
                    }
                }
                // Renaming is an operation on the document: it is among the user's recent ones.
                record(user, f, Map.of("operation", "rename", "current_device_id", nz(r.header("Device-Id")),
                        "current_device_name", nz(r.header("Device-Name")), "current_device_type", nz(r.header("Device-Type"))));
                return ok(map());
            }
            case "download": {
                JsonArray list = new JsonArray();
                @SuppressWarnings("unchecked")
                List<String> blockIds = (List<String>) f.get("blocks");
                for (int i = 0; i < blockIds.size(); i++) {
                    byte[] block = blocks.get(blockIds.get(i));
                    list.add(BackendServer.GSON.toJsonTree(map("urls", List.of(base + FILE + "/kp/files/" + f.get("fileid") + "/" + i),
                            "sha1", blockIds.get(i), "size", block.length)));
                }
                return ok(map("fileinfo", map("store", "kp", "sha1", f.get("fsha"), "secure_key", f.get("secure_key"), "blocks", list)));
            }
            case "roaminginfo":
                for (Map<String, Object> x : roaming.values()) {
                    if (f.get("fileid").equals(x.get("fileid")) && !Boolean.TRUE.equals(x.get("gone"))) {
                        return ok(map("roaminginfo", roamingJson(x)));
                    }
                }
                return error("notExist");
            default:
                return BackendServer.Reply.status(404, "no endpoint " + r.path);
        }
    }

    private void delete(String fid) {
        files.remove(fid);
        List<String> kids = new ArrayList<>();
        for (Map<String, Object> f : files.values()) {
            if (fid.equals(f.get("parentid"))) {
                kids.add((String) f.get("fileid"));
            }
        }
        kids.forEach(this::delete);
    }

    private static Map<String, Object> fileJson(Map<String, Object> f) {
        Map<String, Object> out = new LinkedHashMap<>(f);
        out.remove("blocks");
        out.remove("secure_key");
        out.put("user_acl", map("read", 1, "upload", 1, "update", 1, "rename", 1, "delete", 1, "download", 1));
        return out;
    }

    // uploads: the request names the blocks, chunks fill them, the commit makes the file

    private BackendServer.Reply uploadRequest(BackendServer.Request r) {
        Upload upload = new Upload();
        String fileMeta = UUID.randomUUID().toString();
        uploads.put(fileMeta, upload);
        JsonArray metas = new JsonArray();
        JsonElement infos = r.json().getAsJsonObject().get("blockinfos");
        int index = 0;
        for (JsonElement e : infos.getAsJsonArray()) {
            JsonObject info = e.getAsJsonObject();
            upload.blockInfos.add(info);
            String sha1 = info.get("sha1").getAsString();
            boolean known = blocks.containsKey(sha1);
            metas.add(BackendServer.GSON.toJsonTree(map("block_meta", fileMeta + ":" + index, "commit_meta", known ? sha1 : "",
                    "is_existed", known ? 1 : 0)));
            index++;
        }
        return ok(map("node_urls", List.of(base + FILE + "/kp"), "file_meta", fileMeta, "secure_key", upload.secureKey,
                "block_metas", metas));
    }

    private BackendServer.Reply store(BackendServer.Request r, List<String> p) throws Exception {
        if (p.get(1).equals("upload_block_chunk")) {
            CRC32 crc = new CRC32();
            crc.update(r.body);
            if (!String.valueOf((int) crc.getValue()).equals(r.param("body_sum"))) {
                return BackendServer.Reply.json(map("stat", "ERR_CHUNK_CORRUPTED"));
            }
            Chunked block;
            if (r.param("upload_id") != null) {
                block = chunked.get(r.param("upload_id"));
            } else {
                String[] meta = nz(r.param("block_meta")).split(":");
                Upload upload = uploads.get(meta[0]);
                if (upload == null || !meta[0].equals(r.param("file_meta"))) {
                    return BackendServer.Reply.json(map("stat", "ERR_STORAGE_REQUEST_ERROR"));
                }
                int index = Integer.parseInt(meta[1]);
                block = new Chunked(upload, index, upload.blockInfos.get(index).get("size").getAsInt());
            }
            int pos = Integer.parseInt(r.param("chunk_pos"));
            if (block == null || pos + r.body.length > block.data.length) {
                return BackendServer.Reply.json(map("stat", "ERR_STORAGE_REQUEST_ERROR"));
            }
            byte[] plain = rc4(block.upload.secureKey, r.body);
            System.arraycopy(plain, 0, block.data, pos, plain.length);
            block.length = pos + plain.length;
            if (block.length < block.data.length) {
                String uploadId = UUID.randomUUID().toString();
                chunked.put(uploadId, block);
                return BackendServer.Reply.json(map("stat", "CONTINUE_UPLOAD", "next_pos", block.length,
                        "left_bytes", block.data.length - block.length, "upload_id", uploadId));
            }
            String sha1 = hex(sha1(block.data));
            if (!sha1.equalsIgnoreCase(block.upload.blockInfos.get(block.index).get("sha1").getAsString())) {
                return BackendServer.Reply.json(map("stat", "ERR_CHUNK_CORRUPTED"));
            }
            blocks.put(sha1, block.data);
            return BackendServer.Reply.json(map("stat", "BLOCK_COMPLETED", "commit_meta", sha1));
        }
        if (p.size() == 4 && p.get(1).equals("files")) {
            // A block of a file, RC4 from the start of the range asked for.
            Map<String, Object> f = files.get(p.get(2));
            if (f == null) {
                return BackendServer.Reply.status(404, "no file");
            }
            @SuppressWarnings("unchecked")
            byte[] block = blocks.get(((List<String>) f.get("blocks")).get(Integer.parseInt(p.get(3))));
            int from = 0;
            String range = r.header("Range");
            if (range != null && range.startsWith("bytes=")) {
                from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            }
            byte[] part = java.util.Arrays.copyOfRange(block, Math.min(from, block.length), block.length);
            return new BackendServer.Reply(range == null ? 200 : 206, "application/octet-stream", rc4((String) f.get("secure_key"), part));
        }
        return BackendServer.Reply.status(404, "no endpoint " + r.path);
    }

    private BackendServer.Reply commit(long user, String gid, BackendServer.Request r) {
        List<String> blockIds = new ArrayList<>();
        JsonElement metas = r.json().getAsJsonObject().get("commit_metas");
        if (metas != null) {
            for (JsonElement e : metas.getAsJsonArray()) {
                blockIds.add(e.getAsJsonObject().get("commit_meta").getAsString());
            }
        }
        MessageDigest whole = digest();
        long size = 0;
        for (String id : blockIds) {
            byte[] block = blocks.get(id);
            if (block == null) {
                return error("fileNotUploaded");
            }
            whole.update(block);
            size += block.length;
        }
        String sha1 = hex(whole.digest());
        if (!sha1.equalsIgnoreCase(r.param("sha1")) || size != Long.parseLong(r.param("size"))) {
            return error("fileNotUploaded");
        }
        String parent = nz(r.param("parentid"), "0");
        String name = r.param("name");
        Map<String, Object> f = null;
        for (Map<String, Object> x : files.values()) {
            if (gid.equals(x.get("groupid")) && parent.equals(x.get("parentid")) && name.equals(x.get("fname"))) {
                f = x;
            }
        }
        if (f == null) {
            f = map("fileid", String.valueOf(ids.incrementAndGet()), "groupid", gid, "parentid", parent, "fname", name,
                    "ftype", "file", "ctime", now(), "fver", 0L, "userid", user);
            files.put((String) f.get("fileid"), f);
        }
        f.put("fsize", size);
        f.put("fsha", sha1);
        f.put("fver", (Long) f.get("fver") + 1);
        f.put("mtime", now());
        f.put("blocks", blockIds);
        f.put("secure_key", new Upload().secureKey);
        return ok(map("fileinfo", fileJson(f)));
    }

    // roaming records: one per file and user; mtime is its opversion (ms, rising)

    private BackendServer.Reply createRoaming(long user, BackendServer.Request r) {
        String fileId = r.param("fileid");
        Map<String, Object> f;
        if (fileId == null || fileId.isEmpty()) {
            // A new document: its file is made empty in the user's roaming group, to be uploaded.
            String gid = nz(r.param("groupid"), (String) special(user, "tmp").get("groupid"));
            String parent = nz(r.param("parentid"), "0");
            for (Map<String, Object> x : files.values()) {
                if (gid.equals(x.get("groupid")) && parent.equals(x.get("parentid")) && r.param("name").equals(x.get("fname"))) {
                    return ok(map("result", "fileExist", "fileinfo", fileJson(x)));
                }
            }
            f = map("fileid", String.valueOf(ids.incrementAndGet()), "groupid", gid, "parentid", parent, "fname", r.param("name"),
                    "ftype", "file", "ctime", now(), "mtime", now(), "fver", 0L, "fsize", 0L, "fsha", "", "userid", user,
                    "blocks", new ArrayList<String>(), "secure_key", new Upload().secureKey);
            files.put((String) f.get("fileid"), f);
        } else {
            f = files.get(fileId);
            if (f == null || !member(user, (String) f.get("groupid"))) {
                return error("fileNotExists");
            }
        }
        Map<String, String> fields = new LinkedHashMap<>();
        for (String key : new String[]{"app_type", "operation", "current_device_id", "current_device_name", "current_device_type",
                "status", "path", "size", "is_third_party"}) {
            fields.put(key, r.param(key));
        }
        Map<String, Object> x = record(user, f, fields);
        return ok(map("roaminginfo", roamingJson(x)));
    }

    /** The user's record of the file, made on first use, with what the operation sets. */
    private Map<String, Object> record(long user, Map<String, Object> f, Map<String, String> fields) {
        Map<String, Object> x = null;
        for (Map<String, Object> y : roaming.values()) {
            if (f.get("fileid").equals(y.get("fileid")) && Long.valueOf(user).equals(y.get("userid"))) {
                x = y;
            }
        }
        String device = nz(fields.get("current_device_id"));
        if (x == null) {
            x = map("roamingid", String.valueOf(ids.incrementAndGet()), "fileid", f.get("fileid"), "userid", user, "ctime", now(),
                    "collection_time", 0L, "original_device_id", device, "original_device_name", nz(fields.get("current_device_name")),
                    "original_device_type", nz(fields.get("current_device_type")), "thumbnail", "", "summary", "",
                    "app_type", "", "path", "", "file_src", "", "is_tmp", 0);
            roaming.put((String) x.get("roamingid"), x);
        }
        x.put("gone", false);
        x.put("name", f.get("fname"));
        x.put("size", f.get("fsize"));
        x.put("operation", nz(fields.get("operation")));
        x.put("current_device_id", device);
        x.put("current_device_name", nz(fields.get("current_device_name")));
        x.put("current_device_type", nz(fields.get("current_device_type")));
        x.put("status", nz(fields.get("status"), "ok"));
        for (String key : new String[]{"app_type", "path"}) {
            if (fields.get(key) != null) {
                x.put(key, fields.get(key));
            }
        }
        if (fields.get("path") != null) {
            x.put("file_src", fields.get("path"));
        }
        if (fields.get("size") != null) {
            x.put("size", Long.parseLong(fields.get("size")));
        }
        if (fields.get("is_third_party") != null) {
            x.put("is_tmp", "true".equals(fields.get("is_third_party")) ? 1 : 0);
        }
        touch(x);
        return x;
    }

    private BackendServer.Reply roamingRecord(long user, BackendServer.Request r, String id) {
        Map<String, Object> x = roaming.get(id);
        if (x == null || !Long.valueOf(user).equals(x.get("userid")) || Boolean.TRUE.equals(x.get("gone"))) {
            return error("notExist");
        }
        if (r.method.equals("DELETE")) {
            x.put("gone", true);
            touch(x);
            return ok(map());
        }
        if (r.method.equals("PUT")) {
            if (r.param("collection") != null) {
                x.put("collection_time", "1".equals(r.param("collection")) ? now() : 0L);
            }
            for (String key : new String[]{"status", "thumbnail", "summary"}) {
                if (r.param(key) != null) {
                    x.put(key, r.param(key));
                }
            }
            touch(x);
        }
        return ok(map("roaminginfo", roamingJson(x)));
    }

    private List<Map<String, Object>> roamingOf(long user, boolean collected, String appType) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> x : roaming.values()) {
            if (Long.valueOf(user).equals(x.get("userid")) && !Boolean.TRUE.equals(x.get("gone"))
                    && (!collected || (Long) x.get("collection_time") > 0)
                    && (appType == null || appType.isEmpty() || appType.equals(x.get("app_type")))) {
                out.add(roamingJson(x));
            }
        }
        out.sort(Comparator.comparingLong((Map<String, Object> x) -> (Long) x.get("mtime")).reversed());
        return out;
    }

    /** Records changed before since_opversion (deleted ones included), newest first. */
    private List<Map<String, Object>> rawRoaming(long user, BackendServer.Request r) {
        long since = r.param("since_opversion") == null ? Long.MAX_VALUE : Long.parseLong(r.param("since_opversion"));
        int count = r.param("count") == null ? 20 : Integer.parseInt(r.param("count"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> x : roaming.values()) {
            if (Long.valueOf(user).equals(x.get("userid")) && (Long) x.get("mtime") < since) {
                out.add(roamingJson(x));
            }
        }
        out.sort(Comparator.comparingLong((Map<String, Object> x) -> (Long) x.get("mtime")).reversed());
        return out.subList(0, Math.min(count, out.size()));
    }

    private void touch(Map<String, Object> x) {
        lastOpversion = Math.max(System.currentTimeMillis(), lastOpversion + 1);
        x.put("mtime", lastOpversion);
    }

    private Map<String, Object> roamingJson(Map<String, Object> x) {
        Map<String, Object> out = new LinkedHashMap<>(x);
        Map<String, Object> f = files.get(x.get("fileid"));
        out.remove("gone");
        out.put("userid", String.valueOf(x.get("userid")));
        out.put("file_ctime", f == null ? 0L : f.get("ctime"));
        out.put("deleted", Boolean.TRUE.equals(x.get("gone")) || f == null ? 1 : 0);
        return out;
    }

    // ---------------------------------------------------------------- helpers

    private static BackendServer.Reply ok(Map<String, Object> body) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("result", "ok");
        out.putAll(body);
        return BackendServer.Reply.json(out);
    }

    private static BackendServer.Reply error(String result) {
        return BackendServer.Reply.json(map("result", result, "msg", result));
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static List<String> ids(String list) {
        List<String> out = new ArrayList<>();
        if (list != null) {
            for (String s : list.replaceAll("[\\[\\]\" ]", "").split(",")) {
                if (!s.isEmpty()) {
                    out.add(s);
                }
            }
        }
        return out;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static String nz(String s, String fallback) {
        return s == null || s.isEmpty() ? fallback : s;
    }

    private static MessageDigest digest() {
        try {
            return MessageDigest.getInstance("SHA-1");
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] sha1(byte[] data) {
        return digest().digest(data);
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** RC4 with the key given as hex, from the start of the keystream. */
    static byte[] rc4(String hexKey, byte[] in) {
        byte[] key = new byte[hexKey.length() / 2];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) Integer.parseInt(hexKey.substring(i * 2, i * 2 + 2), 16);
        }
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        byte[] out = new byte[in.length];
        for (int n = 0, i = 0, j = 0; n < in.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            out[n] = (byte) (in[n] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }
}
