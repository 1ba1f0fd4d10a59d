package cn.norvavio.stub.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the address book server (company, departments, a user's departments, users and
 * their cards, favourites) and the portal's name search from the shared seed. Part: addressbook-contact. The session is the portal's token in the {@code wps_sid} cookie;
 * favourites are kept in memory per user and entity type.
 */
public final class ContactsModule implements BackendServer.Module {

    private final Map<String, Set<Long>> favorites = new ConcurrentHashMap<>();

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
            return u == null ? error(404, 40001600, "no such user") : BackendServer.Reply.json(brief(u));
        }));
        server.onPrefix("/namesearch/api/", r -> withUser(r, user -> nameSearch(r)));
        server.on("/u/v1/users/self/favorites", r -> withUser(r, user -> {
            List<Map<String, Object>> users = new ArrayList<>();
            for (Long id : favorites.getOrDefault(user + ":4", new TreeSet<>())) {
                Seed.User u = Seed.get().user(id);
                if (u != null) {
                    users.add(user(u));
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
            return u == null ? error(404, 40001600, "no such user") : BackendServer.Reply.json(user(u));
        }));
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
                users.add("members".equals(s.get(1)) ? member(u) : user(u));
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
     * /namesearch/api/departments/find, by a part of the name (any case), paged by offset and limit.
     */
    private BackendServer.Reply nameSearch(BackendServer.Request r) {
        String keywords = r.param("keywords") == null ? "" : r.param("keywords").toLowerCase();
        List<Map<String, Object>> found = new ArrayList<>();
        if (r.path.endsWith("/departments/find")) {
            for (Seed.Department d : Seed.get().departments) {
                if (d.name.toLowerCase().contains(keywords)) {
                    found.add(dept(d));
                }
            }
        } else {
            for (Seed.User u : Seed.get().users) {
                if (u.name.toLowerCase().contains(keywords)) {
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

    private static Map<String, Object> user(Seed.User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", u.id);
        m.put("nick_name", u.name);
        m.put("email", u.email);
        m.put("phone_number", u.phone);
        m.put("status", 1);
        m.put("sort_key", 100000 - (int) u.id); // as a department's
        times(m, u.createdAt, u.updatedAt, u.deletedAt);
        return m;
    }

    /** A user's membership of its department. */
    private static Map<String, Object> member(Seed.User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("dept_id", String.valueOf(u.deptId));
        m.put("user_id", u.id);
        m.put("status", 1);
        m.put("sort_key", 100000 - (int) u.id); // as a department's
        times(m, u.createdAt, u.updatedAt, u.deletedAt);
        return m;
    }

    private static void times(Map<String, Object> m, long created, long updated, long deleted) {
        m.put("created_at", created);
        m.put("updated_at", updated);
        m.put("deleted_at", deleted);
    }

    /** A user's card: the user, the company membership (title) and the departments. */
    private static Map<String, Object> brief(Seed.User u) {
        Map<String, Object> m = user(u);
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
