package cn.norvavio.stub.backend;

import com.google.gson.JsonElement;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the address book server (company, departments, a user's departments, users and
 * their cards, favourites) and the portal's name search from the shared seed, which the company
 * admin's changes ({@code /admin/v1/...}) alter while it runs. The session is the portal's token in the {@code wps_sid} cookie;
 * favourites are kept in memory per user and entity type.
 * <p>
 * Also the contact module's server on the login server ({@code /contact/...} and {@code /account/user/...}:
 * POSTed JSON with the portal's {@code token}, replies with {@code errorCode} 0): the user's main department,
 * the department tree, the members as a zipped CSV package, a department's members and parents, the same
 * favourites, the user's starred contacts and departments, and user details.
 */
public final class ContactsModule implements BackendServer.Module {

    private final Map<String, Set<Long>> favorites = new ConcurrentHashMap<>();
    /** The contact module's starred contacts and departments: user:group ("#frequent_contact", ...) to contact id and contact. */
    private final Map<String, Map<String, Map<String, Object>>> contacts = new ConcurrentHashMap<>();
    /** Everyone sees the whole company, so the view permission never changes. */
    private static final String VIEW_PERMISSION = "company";

    @Override
    public void register(BackendServer server) {
        server.on("/v1/companies/self", r -> withUser(r, user -> BackendServer.Reply.json(company())));
        server.on("/v1/companies/self/depts", r -> withUser(r, user -> BackendServer.Reply.json(children(0, null))));
        server.onPrefix("/v1/depts/", r -> withUser(r, user -> depts(r)));
        server.onPrefix("/v1/companies/self/users/", r -> withUser(r, user -> {
            String who = r.segments("/v1/companies/self/users/").get(0);
            Seed.User u = Seed.get().user("self".equals(who) ? user : Long.parseLong(who));
            List<Map<String, Object>> depts = new ArrayList<>();
            if (u != null && dept(u.deptId) != null) {
                depts.add(dept(dept(u.deptId)));
            }
            return BackendServer.Reply.json(depts);
        }));
        server.onPrefix("/u/v1/companies/self/users/", r -> withUser(r, user -> {
            Seed.User u = Seed.get().user(Long.parseLong(r.segments("/u/v1/companies/self/users/").get(0)));
            return u == null ? error(404, 40001600, "no such user") : BackendServer.Reply.json(brief(u, r));
        }));
        server.onPrefix("/u/v1/companies/self/depts/", r -> withUser(r, user -> {
            List<String> s = r.segments("/u/v1/companies/self/depts/");
            Seed.Department d = s.isEmpty() || !s.get(0).matches("\\d+") ? null : dept(Long.parseLong(s.get(0)));
            return d == null ? error(404, 40000800, "no such department") : BackendServer.Reply.json(parents(d));
        }));
        server.onPrefix("/namesearch/api/", r -> withUser(r, user -> nameSearch(r, user)));
        server.on("/u/v1/users/self/favorites", r -> withUser(r, user -> {
            List<Map<String, Object>> users = new ArrayList<>();
            for (Long id : favorites.getOrDefault(user + ":4", new TreeSet<>())) {
                Seed.User u = Seed.get().user(id);
                if (u != null) {
                    users.add(user(u, r));
                }
            }
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("users", users);
            body.put("groups", new ArrayList<>());
            return BackendServer.Reply.json(body);
        }));
        server.onPrefix("/v1/users/self/favorites", r -> withUser(r, user -> favorite(r, user)));
        server.onPrefix("/v1/users/", r -> withUser(r, user -> {
            Seed.User u = Seed.get().user(Long.parseLong(r.segments("/v1/users/").get(0)));
            return u == null ? error(404, 40001600, "no such user") : BackendServer.Reply.json(user(u, r));
        }));
        server.onPrefix("/admin/v1/", ContactsModule::admin);
        registerContact(server);
    }

    /**
     * The company admin's changes while the stand-in runs, each stamped with its time, so that the
     * clients' next sync since their water level ({@code ?delta=}) merges it: POST /admin/v1/users
     * (name, deptId; loginName and password to sign in) adds a user, POST /admin/v1/users/{id}
     * renames (name) or moves (deptId) one, DELETE /admin/v1/users/{id} removes one; /admin/v1/depts
     * does the same for departments (name, parentId), a moved one listed under its new parent.
     * Replies with the record as the address book serves it.
     */
    private static synchronized BackendServer.Reply admin(BackendServer.Request r) {
        List<String> s = r.segments("/admin/v1/");
        boolean users = !s.isEmpty() && "users".equals(s.get(0));
        if (s.isEmpty() || !users && !"depts".equals(s.get(0)) || s.size() > 2 || s.size() == 2 && !s.get(1).matches("\\d+")
                || !"POST".equals(r.method) && !("DELETE".equals(r.method) && s.size() == 2)) {
            return error(404, 40400000, "no such admin endpoint");
        }
        String name = r.param("name");
        String to = r.param(users ? "deptId" : "parentId");
        Seed.Department target = to == null || !to.matches("\\d+") ? null : dept(Long.parseLong(to));
        if (to != null && (target == null || target.deletedAt != 0)) {
            return error(400, 40000800, "no such department");
        }
        long now = now();
        if (s.size() == 1) {
            if (name == null || to == null) {
                return error(400, 40000100, "name and " + (users ? "deptId" : "parentId") + " are needed");
            }
            if (users) {
                Seed.User u = new Seed.User();
                u.id = Seed.get().users.stream().mapToLong(x -> x.id).max().orElse(1000) + 1;
                u.name = name;
                u.deptId = target.id;
                u.loginName = r.param("loginName") == null ? String.valueOf(u.id) : r.param("loginName");
                u.password = r.param("password") == null ? "" : r.param("password");
                u.createdAt = now;
                List<Seed.User> all = new ArrayList<>(Seed.get().users);
                all.add(u);
                Seed.get().users = all;
                return BackendServer.Reply.json(user(u, r));
            }
            Seed.Department d = new Seed.Department();
            d.id = Seed.get().departments.stream().mapToLong(x -> x.id).max().orElse(0) + 1;
            d.name = name;
            d.parentId = target.id;
            d.createdAt = now;
            List<Seed.Department> all = new ArrayList<>(Seed.get().departments);
            all.add(d);
            Seed.get().departments = all;
            return BackendServer.Reply.json(dept(d));
        }
        long id = Long.parseLong(s.get(1));
        Seed.User u = users ? Seed.get().user(id) : null;
        Seed.Department d = users ? null : dept(id);
        if (u == null && d == null || (u != null ? u.deletedAt : d.deletedAt) != 0) {
            return error(404, users ? 40001600 : 40000800, users ? "no such user" : "no such department");
        }
        if ("DELETE".equals(r.method) && u != null) {
            u.deletedAt = now;
        } else if ("DELETE".equals(r.method)) {
            d.deletedAt = now;
        } else if (u != null) {
            u.name = name == null ? u.name : name;
            if (target != null && target.id != u.deptId) {
                u.movedFrom = u.deptId;
                u.movedAt = now;
                u.deptId = target.id;
            }
            u.updatedAt = now;
        } else {
            d.name = name == null ? d.name : name;
            d.parentId = target == null ? d.parentId : target.id;
            d.updatedAt = now;
        }
        return BackendServer.Reply.json(u != null ? user(u, r) : dept(d));
    }

    private void registerContact(BackendServer server) {
        server.on("/contact/department/mainwork", r -> withToken(r, user -> {
            Seed.User u = Seed.get().user(Long.parseLong(r.param("userId")));
            return u == null ? contactError(-1002, "no such user") : ok("departmentMember", departmentMember(u, 0));
        }));
        server.on("/contact/department/tree", r -> withToken(r, user -> {
            Long since = since(r);
            List<Map<String, Object>> depts = new ArrayList<>();
            for (Seed.Department d : Seed.get().departments) {
                if (listed(since, d.createdAt, d.updatedAt, d.deletedAt)) {
                    depts.add(contactDept(d, operation(since, d.createdAt, d.deletedAt)));
                }
            }
            Map<String, Object> reply = okMap();
            reply.put("top", String.valueOf(top().id));
            reply.put("departments", depts);
            reply.put("departmentWatermark", now());
            reply.put("viewPermissionCookie", VIEW_PERMISSION);
            return BackendServer.Reply.json(reply);
        }));
        server.on("/contact/department/members-csv", r -> withToken(r, user -> membersCsv(r)));
        server.on("/contact/department/members", r -> withToken(r, user -> {
            Seed.Department d = r.param("department") == null ? null : dept(Long.parseLong(r.param("department")));
            if (d == null || d.deletedAt != 0) {
                return contactError(-4001, "no such department");
            }
            List<Map<String, Object>> subs = new ArrayList<>();
            for (Seed.Department sub : Seed.get().departments) {
                if (sub.parentId == d.id && sub.deletedAt == 0) {
                    subs.add(contactDept(sub, 0));
                }
            }
            List<Map<String, Object>> members = new ArrayList<>();
            for (Seed.User u : Seed.get().users) {
                if (u.deptId == d.id && u.deletedAt == 0) {
                    members.add(departmentMember(u, 0));
                }
            }
            Map<String, Object> reply = okMap();
            reply.put("subdepartments", subs);
            reply.put("members", members);
            return BackendServer.Reply.json(reply);
        }));
        server.on("/contact/department/info", r -> withToken(r, user -> {
            Seed.Department d = r.param("department") == null ? null : dept(Long.parseLong(r.param("department")));
            if (d == null) {
                return contactError(-4001, "no such department");
            }
            List<Map<String, Object>> parents = new ArrayList<>();
            for (Seed.Department p = d; p != null; p = dept(p.parentId)) {
                parents.add(contactDept(p, 0));
            }
            Map<String, Object> reply = okMap();
            reply.put("department", contactDept(d, 0));
            reply.put("parents", parents);
            return BackendServer.Reply.json(reply);
        }));
        server.on("/contact/favorites/add", r -> withToken(r, user -> {
            favorites.computeIfAbsent(user + ":" + r.param("type"), k -> new TreeSet<>()).add(Long.parseLong(r.param("id")));
            return BackendServer.Reply.json(okMap());
        }));
        server.on("/contact/favorites/delete", r -> withToken(r, user -> {
            favorites.computeIfAbsent(user + ":" + r.param("type"), k -> new TreeSet<>()).remove(Long.parseLong(r.param("id")));
            return BackendServer.Reply.json(okMap());
        }));
        server.on("/contact/favorites/is-favorite", r -> withToken(r, user -> ok("isExist",
                favorites.getOrDefault(user + ":" + r.param("type"), new TreeSet<>()).contains(Long.parseLong(r.param("id"))) ? 1 : 0)));
        server.on("/contact/favorites/list", r -> withToken(r, user -> {
            List<Map<String, Object>> users = new ArrayList<>();
            for (Long id : favorites.getOrDefault(user + ":4", new TreeSet<>())) {
                Seed.User u = Seed.get().user(id);
                if (u != null) {
                    Map<String, Object> f = new LinkedHashMap<>();
                    f.put("id", u.id);
                    f.put("nick_name", u.name);
                    users.add(f);
                }
            }
            Map<String, Object> lists = new LinkedHashMap<>();
            lists.put("users", users);
            lists.put("groups", new ArrayList<>());
            return ok("favorites", lists);
        }));
        server.on("/contact/contacts/add", r -> withToken(r, user -> {
            Map<String, Object> c = new LinkedHashMap<>();
            String id = r.param("contact");
            int type = r.param("contactType") == null ? 0 : Integer.parseInt(r.param("contactType"));
            Seed.Department d = type == 1 ? dept(Long.parseLong(id)) : null;
            Seed.User u = type == 1 ? null : Seed.get().user(Long.parseLong(id));
            if (d == null && u == null) {
                return contactError(-3001, "no such contact");
            }
            c.put("contact", id);
            c.put("contactType", type);
            c.put("userId", String.valueOf(user));
            c.put("groupId", r.param("groupId"));
            c.put("name", d != null ? d.name : u.name);
            c.put("activeDate", System.currentTimeMillis());
            starred(user, r.param("groupId")).put(id, c);
            return ok("contact", c);
        }));
        server.on("/contact/contacts/delete", r -> withToken(r, user -> {
            Map<String, Object> c = starred(user, r.param("groupId")).remove(r.param("contact"));
            return c == null ? contactError(-3001, "no such contact") : ok("contact", c);
        }));
        server.on("/contact/contacts/contact", r -> withToken(r, user -> {
            Map<String, Object> c = starred(user, r.param("groupId")).get(r.param("contact"));
            return c == null ? contactError(-3001, "no such contact") : ok("contact", c);
        }));
        server.on("/contact/contacts/contacts", r -> withToken(r, user ->
                ok("contacts", new ArrayList<>(starred(user, r.param("groupId")).values()))));
        server.on("/account/user/detail", r -> withToken(r, user -> {
            Seed.User u = r.param("userId") == null ? null : Seed.get().user(Long.parseLong(r.param("userId")));
            if (u == null) {
                return contactError(-1002, "no such user");
            }
            Map<String, Object> reply = okMap();
            reply.put("user", accountUser(u));
            List<Map<String, Object>> infos = new ArrayList<>();
            infos.add(information(1, u.phone));
            infos.add(information(2, u.email));
            reply.put("contactInformations", infos);
            reply.put("mainWork", departmentMember(u, 0));
            List<Map<String, Object>> depts = new ArrayList<>();
            if (dept(u.deptId) != null) {
                depts.add(contactDept(dept(u.deptId), 0));
            }
            reply.put("departments", depts);
            return BackendServer.Reply.json(reply);
        }));
        server.on("/account/user/info", r -> withToken(r, user -> {
            Seed.User u = r.param("userId") == null ? null : Seed.get().user(Long.parseLong(r.param("userId")));
            return u == null ? contactError(-1002, "no such user") : ok("user", accountUser(u));
        }));
        server.on("/account/user/im-userinfo", r -> withToken(r, user -> {
            List<Map<String, Object>> infos = new ArrayList<>();
            JsonElement body = r.json();
            if (body != null && body.isJsonObject() && body.getAsJsonObject().has("userIds")) {
                for (JsonElement id : body.getAsJsonObject().getAsJsonArray("userIds")) {
                    Seed.User u = Seed.get().user(Long.parseLong(id.getAsString()));
                    if (u != null) {
                        Map<String, Object> info = new LinkedHashMap<>();
                        info.put("userId", String.valueOf(u.id));
                        info.put("name", u.name);
                        infos.add(info);
                    }
                }
            }
            return ok("userInfos", infos);
        }));
    }

    /**
     * The members of the company as one page of a zipped package: header lines ("key:value"), a
     * blank line, the field names, then one comma-separated row per membership (lists in brackets).
     * A full download lists who is there; an incremental one (clientWatermark) what changed since,
     * with its operation (0 add, 1 delete, 2 modify).
     */
    private BackendServer.Reply membersCsv(BackendServer.Request r) throws IOException {
        Long since = since(r);
        List<String> rows = new ArrayList<>();
        for (Seed.User u : Seed.get().users) {
            if (listed(since, u.createdAt, u.updatedAt, u.deletedAt)) {
                rows.add(u.id + "," + u.deptId + "," + u.name + "," + (u.title == null ? "" : u.title) + ",false,0,"
                        + (u.email == null ? "," : "[" + u.email + "],") + (u.phone == null ? "," : "[" + u.phone + "],")
                        + operation(since, u.createdAt, u.deletedAt));
            }
        }
        int offset = r.param("offset") == null ? 0 : Integer.parseInt(r.param("offset"));
        int limit = r.param("limit") == null ? rows.size() : Integer.parseInt(r.param("limit"));
        List<String> page = rows.subList(Math.min(offset, rows.size()), Math.min(rows.size(), offset + limit));
        StringBuilder csv = new StringBuilder();
        csv.append("version:1\ncount:").append(page.size()).append("\nnewestWatermark:").append(now())
                .append("\nviewPermissionCookie:").append(VIEW_PERMISSION).append("\n\n")
                .append("userId,department,realName,job,partTime,careerDate,emails,phones,operation\n");
        for (String row : page) {
            csv.append(row).append('\n');
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("members.csv"));
            zip.write(csv.toString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return BackendServer.Reply.bytes(out.toByteArray(), "application/zip");
    }

    /** The client's water level of an incremental request, or null for a full one. */
    private static Long since(BackendServer.Request r) {
        return "true".equals(r.param("incremental")) && r.param("clientWatermark") != null ? Long.parseLong(r.param("clientWatermark")) : null;
    }

    private static int operation(Long since, long created, long deleted) {
        return deleted != 0 ? 1 : since != null && created < since ? 2 : 0;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static Seed.Department top() {
        for (Seed.Department d : Seed.get().departments) {
            if (d.parentId == 0) {
                return d;
            }
        }
        return null;
    }

    /** A department as the contact module has it; the top one (the company) has the parent "root". */
    private static Map<String, Object> contactDept(Seed.Department d, int operation) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(d.id));
        m.put("parent", d.parentId == 0 ? "root" : String.valueOf(d.parentId));
        m.put("company", String.valueOf(top().id));
        m.put("name", d.name);
        m.put("type", d.parentId == 0 ? 1 : 0);
        m.put("createDate", d.createdAt);
        m.put("operation", operation);
        return m;
    }

    private static Map<String, Object> departmentMember(Seed.User u, int operation) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userId", String.valueOf(u.id));
        m.put("realName", u.name);
        m.put("department", String.valueOf(u.deptId));
        m.put("company", String.valueOf(top().id));
        m.put("job", u.title);
        m.put("emails", new String[] {u.email});
        m.put("phones", new String[] {u.phone});
        m.put("operation", operation);
        return m;
    }

    private static Map<String, Object> accountUser(Seed.User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userId", String.valueOf(u.id));
        m.put("realName", u.name);
        m.put("nickname", u.name);
        m.put("employeeId", String.valueOf(u.id));
        return m;
    }

    private static Map<String, Object> information(int type, String number) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("type", type);
        m.put("number", number);
        return m;
    }

    private Map<String, Map<String, Object>> starred(long user, String group) {
        return contacts.computeIfAbsent(user + ":" + group, k -> java.util.Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    private static BackendServer.Reply withToken(BackendServer.Request r, UserHandler handler) throws Exception {
        Long user = PortalModule.userIdOf(r.param("token"));
        return user == null ? contactError(-1000, "invalid token") : handler.handle(user);
    }

    private static Map<String, Object> okMap() {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("errorCode", 0);
        return reply;
    }

    private static BackendServer.Reply ok(String key, Object value) {
        Map<String, Object> reply = okMap();
        reply.put(key, value);
        return BackendServer.Reply.json(reply);
    }

    private static BackendServer.Reply contactError(int code, String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("errorCode", code);
        reply.put("errorMessage", message);
        return BackendServer.Reply.json(reply);
    }

    /**
     * /v1/depts/{id}, /v1/depts/{id}/depts, /v1/depts/{id}/users?offset&limit and
     * /v1/depts/{id}/members. With {@code delta} (epoch seconds, the client's water level) a list
     * holds what was added, changed or removed since then, removed ones included; without it, what is there now.
     */
    private BackendServer.Reply depts(BackendServer.Request r) {
        List<String> s = r.segments("/v1/depts/");
        Seed.Department dept = s.isEmpty() || !s.get(0).matches("\\d+") ? null : dept(Long.parseLong(s.get(0)));
        long id = dept == null ? 0 : dept.id;
        if (dept == null) {
            return error(404, 40000800, "no such department");
        }
        if (s.size() == 1) {
            return BackendServer.Reply.json(dept(dept));
        }
        Long delta = r.param("delta") == null ? null : Long.parseLong(r.param("delta"));
        if ("depts".equals(s.get(1))) {
            return BackendServer.Reply.json(children(id, delta));
        }
        List<Map<String, Object>> users = new ArrayList<>();
        for (Seed.User u : Seed.get().users) {
            if (u.deptId == id && listed(delta, u.createdAt, u.updatedAt, u.deletedAt)) {
                users.add("members".equals(s.get(1)) ? member(u, id) : user(u, r));
            } else if ("members".equals(s.get(1)) && u.movedFrom == id && delta != null && u.movedAt >= delta) {
                users.add(member(u, id));
            }
        }
        int offset = r.param("offset") == null ? 0 : Integer.parseInt(r.param("offset"));
        int limit = r.param("limit") == null ? users.size() : Integer.parseInt(r.param("limit"));
        return BackendServer.Reply.json(users.subList(Math.min(offset, users.size()), Math.min(users.size(), offset + limit)));
    }

    /** In a list now (not removed), or in a delta (changed at or after the water level). */
    private static boolean listed(Long delta, long created, long updated, long deleted) {
        return delta == null ? deleted == 0 : Math.max(created, Math.max(updated, deleted)) >= delta;
    }

    /**
     * The name search of the portal: /namesearch/api/{company}/users/find and
     * /namesearch/api/departments/find, and the user's chat groups (/namesearch/api/mygroups/find, the
     * chat server's groups), by a part of the name (any case), paged by offset and limit.
     */
    private BackendServer.Reply nameSearch(BackendServer.Request r, long user) {
        String keywords = r.param("keywords") == null ? "" : r.param("keywords").toLowerCase();
        List<Map<String, Object>> found = new ArrayList<>();
        if (r.path.endsWith("/mygroups/find")) {
            for (Map.Entry<String, Map<String, Object>> g : ImModule.GROUPS.entrySet()) {
                Object name = g.getValue().get("subject");
                if (name != null && ImModule.GROUP_MEMBERS.get(g.getKey()).contains(user)
                        && name.toString().toLowerCase().contains(keywords)) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("id", g.getKey());
                    m.put("name", name);
                    m.put("avatar", g.getValue().get("avatar"));
                    m.put("type", g.getValue().get("type"));
                    found.add(m);
                }
            }
        } else if (r.path.endsWith("/departments/find")) {
            for (Seed.Department d : Seed.get().departments) {
                if (d.deletedAt == 0 && d.name.toLowerCase().contains(keywords)) {
                    found.add(dept(d));
                }
            }
        } else {
            for (Seed.User u : Seed.get().users) {
                if (u.deletedAt == 0 && u.name.toLowerCase().contains(keywords)) {
                    Seed.Department d = dept(u.deptId);
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("userId", String.valueOf(u.id));
                    m.put("realName", u.name);
                    m.put("departments", d == null ? new String[0] : new String[] {String.valueOf(d.id)});
                    m.put("departmentNames", d == null ? new String[0] : new String[] {d.name});
                    m.put("emails", new String[] {u.email});
                    m.put("phones", new String[] {u.phone});
                    found.add(m);
                }
            }
        }
        int offset = r.param("offset") == null ? 0 : Integer.parseInt(r.param("offset"));
        int limit = r.param("limit") == null ? found.size() : Integer.parseInt(r.param("limit"));
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("results", found.subList(Math.min(offset, found.size()), Math.min(found.size(), offset + limit)));
        return BackendServer.Reply.json(body);
    }

    /** POST {type} {entity_id} adds (users are type 4); DELETE {type}/{id} removes; GET or HEAD {type}/{id} asks; GET lists. */
    private BackendServer.Reply favorite(BackendServer.Request r, long user) {
        List<String> s = r.segments("/v1/users/self/favorites");
        if (s.isEmpty()) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map.Entry<String, Set<Long>> e : favorites.entrySet()) {
                String[] key = e.getKey().split(":");
                if (Long.parseLong(key[0]) == user) {
                    for (Long id : e.getValue()) {
                        Map<String, Object> f = new LinkedHashMap<>();
                        f.put("entity_type", key[1]);
                        f.put("entity_id", id);
                        Seed.User u = Seed.get().user(id);
                        f.put("name", u == null ? String.valueOf(id) : u.name);
                        list.add(f);
                    }
                }
            }
            return BackendServer.Reply.json(list);
        }
        Set<Long> set = favorites.computeIfAbsent(user + ":" + s.get(0), k -> new TreeSet<>());
        if (s.size() > 1 && "DELETE".equals(r.method)) {
            set.remove(Long.parseLong(s.get(1)));
        } else if (s.size() > 1) {
            return set.contains(Long.parseLong(s.get(1))) ? new BackendServer.Reply(204, "text/plain", new byte[0])
                    : error(404, 40002100, "not a favourite");
        } else {
            set.add(Long.parseLong(r.param("entity_id")));
        }
        return new BackendServer.Reply(204, "text/plain", new byte[0]);
    }

    private static Map<String, Object> company() {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("id", Seed.get().company.id);
        c.put("name", Seed.get().company.name);
        return c;
    }

    private static List<Map<String, Object>> children(long parentId, Long delta) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Seed.Department d : Seed.get().departments) {
            if (d.parentId == parentId && listed(delta, d.createdAt, d.updatedAt, d.deletedAt)) {
                out.add(dept(d));
            }
        }
        return out;
    }

    private static Seed.Department dept(long id) {
        for (Seed.Department d : Seed.get().departments) {
            if (d.id == id) {
                return d;
            }
        }
        return null;
    }

    private static Map<String, Object> dept(Seed.Department d) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(d.id));
        m.put("name", d.name);
        m.put("parent_id", String.valueOf(d.parentId));
        m.put("company_id", String.valueOf(Seed.get().company.id));
        m.put("path", path(d, false));
        m.put("path_name", path(d, true));
        m.put("sort_key", 1000 - (int) d.id); // the client lists the highest first
        times(m, d.createdAt, d.updatedAt, d.deletedAt);
        return m;
    }

    /** Ids from the top department down, comma-separated ("1,2"); names slash-separated. */
    private static String path(Seed.Department d, boolean names) {
        Seed.Department parent = dept(d.parentId);
        String self = names ? d.name : String.valueOf(d.id);
        return parent == null ? self : path(parent, names) + (names ? "/" : ",") + self;
    }

    /**
     * /u/v1/companies/self/depts/{id}/list: the department's place in the company, its parents' ids
     * from the top down ("path", the top department's for itself) and the names of those and its own
     * ("path_name").
     */
    private static Map<String, Object> parents(Seed.Department d) {
        Seed.Department parent = dept(d.parentId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(d.id));
        m.put("path", parent == null ? String.valueOf(d.id) : path(parent, false));
        m.put("path_name", path(d, true));
        return m;
    }

    private static Map<String, Object> user(Seed.User u, BackendServer.Request r) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", u.id);
        m.put("nick_name", u.name);
        m.put("avatar", "http://" + r.header("Host") + "/im/avatar/" + u.id + ".png"); // the IM module serves it
        m.put("email", u.email);
        m.put("phone_number", u.phone);
        m.put("status", 1);
        m.put("sort_key", 100000 - (int) u.id); // as a department's
        times(m, u.createdAt, u.updatedAt, u.deletedAt);
        return m;
    }

    /** A user's membership of a department: of its own since it came there, or of the one it was moved out of, removed then. */
    private static Map<String, Object> member(Seed.User u, long deptId) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("dept_id", String.valueOf(deptId));
        m.put("user_id", u.id);
        m.put("status", 1);
        m.put("sort_key", 100000 - (int) u.id); // as a department's
        boolean movedOut = deptId != u.deptId;
        times(m, movedOut ? u.createdAt : Math.max(u.createdAt, u.movedAt), u.updatedAt, movedOut ? u.movedAt : u.deletedAt);
        return m;
    }

    private static void times(Map<String, Object> m, long created, long updated, long deleted) {
        m.put("created_at", created);
        m.put("updated_at", updated);
        m.put("deleted_at", deleted);
    }

    /** A user's card: the user, the name on the server, the company membership (title) and the departments. */
    private static Map<String, Object> brief(Seed.User u, BackendServer.Request r) {
        Map<String, Object> m = user(u, r);
        m.put("unique_name", u.loginName);
        Map<String, Object> member = new LinkedHashMap<>();
        member.put("employee_id", String.valueOf(u.id));
        member.put("title", u.title);
        m.put("company_member", member);
        List<Map<String, Object>> depts = new ArrayList<>();
        if (dept(u.deptId) != null) {
            depts.add(dept(dept(u.deptId)));
        }
        m.put("depts", depts);
        return m;
    }

    private interface UserHandler {
        BackendServer.Reply handle(long user) throws Exception;
    }

    private static BackendServer.Reply withUser(BackendServer.Request r, UserHandler handler) throws Exception {
        String cookie = r.header("Cookie");
        String token = null;
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                if (part.trim().startsWith("wps_sid=")) {
                    token = part.trim().substring("wps_sid=".length());
                }
            }
        }
        Long user = PortalModule.userIdOf(token);
        return user == null ? error(401, 40100100, "token expired") : handler.handle(user);
    }

    private static BackendServer.Reply error(int status, int code, String message) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("errorCode", code);
        body.put("errorMessage", message);
        BackendServer.Reply json = BackendServer.Reply.json(body);
        return new BackendServer.Reply(status, json.contentType, json.body);
    }
}
