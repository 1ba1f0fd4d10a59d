package cn.norvavio.stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the IM server and its relay (IM tokens, messages between users, chat rooms, receipts).
 * The IM SDK stand-in (stubs/android/io/rong) connects with an IM token, posts what it sends to
 * /im/relay/send, and long-polls /im/relay/pull for its user's inbox. A private message is stored
 * for its target user (its conversation there is the sender); a group message for every other
 * member of the group. Chat rooms (/contact/chatroom/*) keep their members in GROUP_MEMBERS, and
 * each change of a group reaches its members as the app's group operation messages;
 * acks (/im/ack/*), conversation settings and public-service messages are kept per server run.
 * A public service's platform sends through the relay with its publicServiceId (to each of its
 * followers, under its name) and pulls with it what users sent the service.
 */
public final class ImModule implements BackendServer.Module {

    /** IM token -> user id. */
    private static final Map<String, Long> IM_TOKENS = new ConcurrentHashMap<>();
    /** Group id -> member user ids. */
    static final Map<String, Set<Long>> GROUP_MEMBERS = new ConcurrentHashMap<>();

    private final SecureRandom random = new SecureRandom();
    private final Map<Long, List<Map<String, Object>>> inboxes = new ConcurrentHashMap<>();
    /** User id -> the pulls open for it, and when its last pull ended: a connected client keeps pulling. */
    private final Map<Long, Integer> openPulls = new ConcurrentHashMap<>();
    private final Map<Long, Long> pullEnded = new ConcurrentHashMap<>();
    private long seq;
    /** Group id -> the chat room's fields (subject, avatar, description, admin, type, ...). */
    static final Map<String, Map<String, Object>> GROUPS = new ConcurrentHashMap<>();
    /** Group id -> user id -> role (1 owner, 2 admin, 3 member). */
    static final Map<String, Map<Long, Integer>> ROLES = new ConcurrentHashMap<>();
    /** The last group id given: a removed group's id is never given again (the app keys its rows by it). */
    private static long lastGroupId = 100000;
    private final Map<String, Set<String>> stars = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> acks = new ConcurrentHashMap<>();
    /** Ack id -> user id -> state. */
    private final Map<String, Map<String, Integer>> ackUsers = new ConcurrentHashMap<>();
    /** Ack id -> user id -> when the user answered. */
    private final Map<String, Map<String, Long>> ackTimes = new ConcurrentHashMap<>();
    /** Public service id -> the messages users sent it. */
    private final Map<String, List<Map<String, Object>>> serviceInboxes = new ConcurrentHashMap<>();
    /** User id -> conversation settings (conversationId, type, value). */
    private final Map<Long, List<Map<String, Object>>> settings = new ConcurrentHashMap<>();
    /** This server's address, for the users' pictures (/im/avatar/). */
    private String base;

    @Override
    public void register(BackendServer server) {
        base = server.baseUrl();
        server.on("/im/getImToken", r -> withUser(r, user -> ok("imToken", imToken(user, false))));
        server.on("/im/newImToken", r -> withUser(r, user -> ok("imToken", imToken(user, true))));
        server.on("/im/relay/connect", r -> {
            Long user = IM_TOKENS.get(String.valueOf(r.param("token")));
            if (user == null) {
                return error(31004, "token incorrect");
            }
            Map<String, Object> reply = okMap();
            reply.put("userId", String.valueOf(user));
            reply.put("time", System.currentTimeMillis());
            return BackendServer.Reply.json(reply);
        });
        server.on("/im/relay/send", r -> {
            if (r.param("publicServiceId") != null) {
                return sendFromService(r.param("publicServiceId"), r);
            }
            Long user = IM_TOKENS.get(String.valueOf(r.param("token")));
            return user == null ? error(31004, "token incorrect") : send(user, r);
        });
        server.on("/im/relay/pull", r -> {
            if (r.param("publicServiceId") != null) {
                // the service's platform reads what users sent it (/pubsvr/msg/send-to-app), past the first "after"
                List<Map<String, Object>> inbox = new ArrayList<>(serviceInboxes.getOrDefault(r.param("publicServiceId"), new ArrayList<>()));
                return ok("messages", inbox.subList((int) Math.min(inbox.size(), Long.parseLong(r.param("after"))), inbox.size()));
            }
            Long user = IM_TOKENS.get(String.valueOf(r.param("token")));
            if (user == null) {
                return error(31004, "token incorrect");
            }
            openPulls.merge(user, 1, Integer::sum);
            try {
                return pull(user, Long.parseLong(r.param("after")), r.param("wait") == null ? 0 : Long.parseLong(r.param("wait")));
            } finally {
                openPulls.merge(user, -1, Integer::sum);
                pullEnded.put(user, System.currentTimeMillis());
            }
        });
        String room = "/contact/chatroom";
        server.on(room + "/add", r -> withUser(r, user -> {
            List<Long> members = new ArrayList<>();
            for (String u : strings(r, "userIds")) {
                members.add(parseId(u));
            }
            String id = addGroup(user, 3, members);
            updateGroup(GROUPS.get(id), r);
            notifyCreated(id, user);
            return chatroom(id);
        }));
        server.on(room + "/update", r -> inGroup(r, (user, id) -> {
            updateGroup(GROUPS.get(id), r);
            JsonObject group = new JsonObject();
            for (String[] key : new String[][]{{"subject", "name"}, {"description", "notice"}, {"avatar", "avatar"}}) {
                if (r.param(key[0]) != null) {
                    group.addProperty(key[1], r.param(key[0]));
                }
            }
            notifyUpdated(id, user, group);
            return chatroom(id);
        }));
        server.on(room + "/update-without-notice", r -> inGroup(r, (user, id) -> {
            updateGroup(GROUPS.get(id), r);
            return chatroom(id);
        }));
        server.on(room + "/get", r -> inGroup(r, (user, id) -> chatroom(id)));
        server.on(room + "/delete", r -> inGroup(r, (user, id) -> {
            GROUPS.remove(id);
            GROUP_MEMBERS.remove(id);
            return BackendServer.Reply.json(okMap());
        }));
        server.on(room + "/add-users", r -> inGroup(r, (user, id) -> {
            List<Long> added = new ArrayList<>();
            for (String u : strings(r, "userIds")) {
                added.add(parseId(u));
            }
            addMembers(id, user, added);
            return members(id, strings(r, "userIds"));
        }));
        server.on(room + "/delete-users", r -> inGroup(r, (user, id) -> {
            BackendServer.Reply reply = members(id, strings(r, "userIds"));
            List<Long> removed = new ArrayList<>();
            for (String u : strings(r, "userIds")) {
                removed.add(parseId(u));
            }
            removeMembers(id, user, removed);
            return reply;
        }));
        server.on(room + "/get-user", r -> inGroup(r, (user, id) -> members(id, Collections.singletonList(r.param("userId")))));
        server.on(room + "/update-member", r -> inGroup(r, (user, id) -> {
            setRole(id, user, parseId(r.param("userId")), Integer.parseInt(r.param("teamRole")));
            return members(id, Collections.singletonList(r.param("userId")));
        }));
        server.on(room + "/get-users", r -> inGroup(r, (user, id) -> {
            List<Map<String, Object>> users = new ArrayList<>();
            for (long member : new ArrayList<>(GROUP_MEMBERS.get(id))) {
                users.add(member(id, member));
            }
            return ok("users", users);
        }));
        server.on(room + "/star/list", r -> inGroup(r, (user, id) -> ok("starUserIds", stars.getOrDefault(id, new LinkedHashSet<>()))));
        server.on(room + "/star/update", r -> inGroup(r, (user, id) -> {
            Set<String> starred = stars.computeIfAbsent(id, g -> Collections.synchronizedSet(new LinkedHashSet<>()));
            starred.addAll(strings(r, "starUserIds"));
            starred.removeAll(strings(r, "unStarUserIds"));
            return BackendServer.Reply.json(okMap());
        }));
        server.on("/contact/chatroom/get-list", r -> withUser(r, user -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (String id : GROUPS.keySet()) {
                if (GROUP_MEMBERS.get(id).contains(user)) {
                    list.add(chatroomFields(id));
                }
            }
            return ok("chatrooms", list);
        }));

        // The address book's group API (cloud server, wps_sid cookie) over the same groups.
        server.on("/u/v1/companies/self/groups", r -> withCookieUser(r, user -> {
            JsonObject body = r.json().getAsJsonObject();
            List<Long> members = new ArrayList<>();
            if (body.has("member_ids") && body.get("member_ids").isJsonArray()) {
                for (JsonElement e : body.getAsJsonArray("member_ids")) {
                    members.add(e.getAsLong());
                }
            }
            String id = addGroup(user, body.has("type") ? body.get("type").getAsInt() : 3, members);
            setGroupFields(GROUPS.get(id), body);
            notifyCreated(id, user);
            return BackendServer.Reply.json(serverGroup(id));
        }));
        server.on("/v1/companies/self/users/batch", r -> withCookieUser(r, user -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (JsonElement e : r.json().getAsJsonObject().getAsJsonArray("get")) {
                Seed.User u = Seed.get().user(e.getAsLong());
                if (u != null) {
                    Map<String, Object> one = new LinkedHashMap<>();
                    one.put("id", u.id);
                    one.put("nick_name", u.name);
                    one.put("avatar", avatar(u.id));
                    list.add(one);
                }
            }
            return BackendServer.Reply.json(list);
        }));
        // each user's picture: one plain placeholder (avatar.png beside this file)
        server.onPrefix("/im/avatar/", r -> BackendServer.Reply.bytes(ImModule.class.getResourceAsStream("avatar.png").readAllBytes(), "image/png"));
        // one prefix a user: the contacts module serves the rest of /v1/companies/self/users/
        for (Seed.User u : Seed.get().users) {
            server.onPrefix("/v1/companies/self/users/" + u.id + "/groups", r -> withCookieUser(r, user -> {
                List<Map<String, Object>> list = new ArrayList<>();
                for (String id : GROUPS.keySet()) {
                    if (GROUP_MEMBERS.get(id).contains(user)) {
                        list.add(serverGroup(id));
                    }
                }
                return BackendServer.Reply.json(list);
            }));
        }
        server.onPrefix("/v1/groups/", r -> withCookieUser(r, user -> groupApi(r, user, r.segments("/v1/groups/"))));
        server.onPrefix("/u/v1/groups/", r -> withCookieUser(r, user -> groupApi(r, user, r.segments("/u/v1/groups/"))));
        server.on("/im/ack/add", r -> withUser(r, user -> {
            JsonObject ack = r.json().getAsJsonObject().getAsJsonObject("ack");
            String ackId = Long.toString(System.nanoTime(), 36);
            Map<String, Object> bean = BackendServer.GSON.fromJson(ack, Map.class);
            bean.put("ackId", ackId);
            bean.put("userId", String.valueOf(user));
            bean.put("sendTime", System.currentTimeMillis());
            bean.put("state", 1);
            acks.put(ackId, bean);
            Map<String, Integer> users = new ConcurrentHashMap<>();
            for (String u : strings(r, "userIds")) {
                users.put(u, 1);
            }
            ackUsers.put(ackId, users);
            return ok("ackId", ackId);
        }));
        server.on("/im/ack/update", r -> withUser(r, user -> {
            JsonObject ack = r.json().getAsJsonObject().getAsJsonObject("ack");
            Map<String, Object> bean = acks.get(ack.get("ackId").getAsString());
            if (bean == null) {
                return error(-5, "no such ack");
            }
            bean.putAll(BackendServer.GSON.fromJson(ack, Map.class));
            return BackendServer.Reply.json(okMap());
        }));
        server.on("/im/ack/get", r -> withUser(r, user -> {
            String ackId = r.param("ackId");
            Map<String, Object> reply = okMap();
            reply.put("ack", acks.get(ackId));
            List<Map<String, Object>> users = new ArrayList<>();
            for (Map.Entry<String, Integer> e : ackUsers.getOrDefault(ackId, Collections.emptyMap()).entrySet()) {
                Seed.User u = Seed.get().user(parseId(e.getKey()));
                Map<String, Object> ackUser = new LinkedHashMap<>();
                ackUser.put("ackId", ackId);
                ackUser.put("userId", e.getKey());
                ackUser.put("state", e.getValue());
                ackUser.put("realName", u == null ? e.getKey() : u.name);
                ackUser.put("readTime", ackTimes.getOrDefault(ackId, Collections.emptyMap()).getOrDefault(e.getKey(), 0L));
                users.add(ackUser);
            }
            reply.put("ackUsers", users);
            return BackendServer.Reply.json(reply);
        }));
        server.on("/im/ack/update-user", r -> withUser(r, user -> {
            JsonObject ackUser = r.json().getAsJsonObject().getAsJsonObject("ackUser");
            Map<String, Integer> users = ackUsers.get(ackUser.get("ackId").getAsString());
            if (users == null) {
                return error(-5, "no such ack");
            }
            int state = ackUser.get("state").getAsInt();
            users.put(String.valueOf(user), state);
            ackTimes.computeIfAbsent(ackUser.get("ackId").getAsString(), a -> new ConcurrentHashMap<>()).put(String.valueOf(user), System.currentTimeMillis());
            int unread = 0;
            for (int s : users.values()) {
                unread += s == 1 ? 1 : 0;
            }
            Map<String, Object> reply = okMap();
            reply.put("state", state);
            reply.put("unreadUserCount", unread);
            return BackendServer.Reply.json(reply);
        }));
        server.on("/im/conversation-settings/all", r -> withUser(r, user -> {
            Map<String, Object> reply = okMap();
            reply.put("groupChatLimit", 500);
            reply.put("settings", new ArrayList<>(settings.getOrDefault(user, new ArrayList<>())));
            return BackendServer.Reply.json(reply);
        }));
        server.on("/im/conversation-settings/add", r -> withUser(r, user -> {
            List<Map<String, Object>> mine = settings.computeIfAbsent(user, u -> Collections.synchronizedList(new ArrayList<>()));
            String conversationId = r.param("conversationId");
            int type = Integer.parseInt(r.param("type"));
            mine.removeIf(m -> conversationId.equals(m.get("conversationId")) && type == (Integer) m.get("type"));
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("userId", String.valueOf(user));
            item.put("conversationId", conversationId);
            item.put("type", type);
            item.put("value", Integer.parseInt(r.param("value")));
            mine.add(item);
            return BackendServer.Reply.json(okMap());
        }));
        server.on("/im/check-online", r -> withUser(r, user -> {
            List<String> online = new ArrayList<>();
            for (String u : strings(r, "userIds")) {
                if (openPulls.getOrDefault(parseId(u), 0) > 0 || System.currentTimeMillis() - pullEnded.getOrDefault(parseId(u), 0L) < 3000) {
                    online.add(u);
                }
            }
            return ok("onlineUsers", online);
        }));
        server.on("/pubsvr/msg/send-to-app", r -> withUser(r, user -> {
            // Kept for the public service's own app, which reads its messages elsewhere.
            Map<String, Object> message = new LinkedHashMap<>();
            message.put("userId", String.valueOf(user));
            message.put("content", r.param("content"));
            message.put("extra", r.param("extra"));
            message.put("sentTime", System.currentTimeMillis());
            serviceInboxes.computeIfAbsent(String.valueOf(r.param("publicServiceId")),
                    id -> Collections.synchronizedList(new ArrayList<>())).add(message);
            return BackendServer.Reply.json(okMap());
        }));
    }

    /**
     * A new group (chat room) of the owner and the members, for this module's and the address
     * book's group endpoints; returns its id.
     */
    static synchronized String addGroup(long owner, int type, List<Long> members) {
        String id = String.valueOf(++lastGroupId);
        Set<Long> all = new LinkedHashSet<>();
        all.add(owner);
        all.addAll(members);
        Map<Long, Integer> role = new ConcurrentHashMap<>();
        for (long member : all) {
            role.put(member, member == owner ? 1 : 3);
        }
        GROUP_MEMBERS.put(id, Collections.synchronizedSet(all));
        ROLES.put(id, role);
        Map<String, Object> group = new ConcurrentHashMap<>();
        group.put("id", id);
        group.put("type", type);
        group.put("creator", owner);
        GROUPS.put(id, group);
        return id;
    }

    /**
     * /v1/groups/{id}[/members[/batch|/self|/{user}]] and /u/v1/groups/{id}/brief|members/brief.
     * Updates go out as PATCH with a body, so a request is told apart by its path and body; a
     * DELETE of the group removes it.
     */
    private BackendServer.Reply groupApi(BackendServer.Request r, long user, List<String> path) {
        String id = path.get(0);
        Set<Long> members = GROUP_MEMBERS.get(id);
        if (members == null || !GROUPS.containsKey(id)) {
            return httpError(404, 40400100, "no such group");
        }
        if (!members.contains(user)) {
            return httpError(403, 40300100, "not in group");
        }
        JsonElement json = r.json();
        JsonObject body = json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        if (path.size() == 1) {
            if (body.has("name") || body.has("notice") || body.has("avatar") || body.has("type")) {
                setGroupFields(GROUPS.get(id), body);
                notifyUpdated(id, user, body);
            } else if ("DELETE".equals(r.method)) {
                Map<String, Object> dismissed = new LinkedHashMap<>();
                dismissed.put("operatorUserId", String.valueOf(user));
                dismissed.put("operation", "DismissGroup");
                notifyGroup(id, user, members, "RC:GrpNtf", dismissed);
                GROUPS.remove(id);
                GROUP_MEMBERS.remove(id);
                return BackendServer.Reply.json(new LinkedHashMap<>());
            }
            return BackendServer.Reply.json(serverGroup(id));
        }
        if ("brief".equals(path.get(1))) {
            Map<String, Object> brief = serverGroup(id);
            brief.put("member_count", members.size());
            Map<String, Object> self = new LinkedHashMap<>();
            self.put("team_role", ROLES.get(id).getOrDefault(user, 3));
            brief.put("self_member", self);
            for (Map.Entry<Long, Integer> role : ROLES.get(id).entrySet()) {
                Seed.User owner = role.getValue() == 1 ? Seed.get().user(role.getKey()) : null;
                if (owner != null) {
                    Map<String, Object> ownerUser = new LinkedHashMap<>();
                    ownerUser.put("id", owner.id);
                    ownerUser.put("nick_name", owner.name);
                    brief.put("owner_user", ownerUser);
                }
            }
            return BackendServer.Reply.json(brief);
        }
        String last = path.size() > 2 ? path.get(2) : null;
        if ("batch".equals(last)) {
            for (String key : new String[]{"put", "delete"}) {
                if (body.has(key)) {
                    List<Long> users = new ArrayList<>();
                    for (JsonElement e : body.getAsJsonArray(key)) {
                        users.add(e.getAsLong());
                    }
                    if ("put".equals(key)) {
                        addMembers(id, user, users);
                    } else {
                        removeMembers(id, user, users);
                    }
                }
            }
            return BackendServer.Reply.json(new LinkedHashMap<>());
        }
        if (last == null || "brief".equals(last)) {
            List<Map<String, Object>> out = new ArrayList<>();
            List<Long> all = new ArrayList<>(members);
            int offset = r.param("offset") == null ? 0 : Integer.parseInt(r.param("offset"));
            int limit = r.param("limit") == null ? all.size() : Integer.parseInt(r.param("limit"));
            for (int i = offset; i < Math.min(all.size(), offset + limit); i++) {
                Map<String, Object> row = serverMember(id, all.get(i));
                Seed.User u = Seed.get().user(all.get(i));
                if (last != null && u != null) {
                    // a brief row holds its user (UserRoleItem)
                    Map<String, Object> one = new LinkedHashMap<>();
                    one.put("id", u.id);
                    one.put("nick_name", u.name);
                    one.put("avatar", "");
                    row.put("user", one);
                }
                out.add(row);
            }
            return BackendServer.Reply.json(out);
        }
        long member = "self".equals(last) ? user : parseId(last);
        if (body.has("team_role")) {
            setRole(id, user, member, body.get("team_role").getAsInt());
        } else if ("DELETE".equals(r.method) && !"self".equals(last)) {
            removeMembers(id, user, Collections.singletonList(member));
            return BackendServer.Reply.json(new LinkedHashMap<>());
        }
        return BackendServer.Reply.json(serverMember(id, member));
    }

    private void addMembers(String id, long operator, List<Long> users) {
        for (long u : users) {
            GROUP_MEMBERS.get(id).add(u);
            ROLES.get(id).putIfAbsent(u, 3);
        }
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("group_id", Long.parseLong(id));
        content.put("user_ids", users);
        notifyGroup(id, operator, GROUP_MEMBERS.get(id), "WPSCts:Ext:UserJoinGroup", content);
    }

    /**
     * Takes the users out of the group, telling its members and them; when the owner has left, the
     * next member owns the group (an owner is its admin), and a group that nobody is left in ends.
     */
    private void removeMembers(String id, long operator, List<Long> users) {
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("group_id", Long.parseLong(id));
        content.put("user_ids", users);
        notifyGroup(id, operator, GROUP_MEMBERS.get(id), "WPSCts:Ext:UserLeaveGroup", content);
        Set<Long> members = GROUP_MEMBERS.get(id);
        for (long u : users) {
            members.remove(u);
            ROLES.get(id).remove(u);
        }
        if (members.isEmpty()) {
            GROUPS.remove(id);
            GROUP_MEMBERS.remove(id);
        } else if (!ROLES.get(id).containsValue(1)) {
            setRole(id, operator, members.iterator().next(), 1);
        }
    }

    private void setRole(String id, long operator, long member, int role) {
        ROLES.get(id).put(member, role);
        Map<String, Object> one = new LinkedHashMap<>();
        one.put("user_id", member);
        one.put("team_role", role);
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("group_id", Long.parseLong(id));
        content.put("members", Collections.singletonList(one));
        notifyGroup(id, operator, GROUP_MEMBERS.get(id), "WPSCts:Ext:GMInfoUpdate", content);
    }

    /** The creation, under its creator's name (the notice names who made the group). */
    private void notifyCreated(String id, long operator) {
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("id", Long.parseLong(id));
        content.put("name", Seed.get().user(operator) == null ? String.valueOf(operator) : Seed.get().user(operator).name);
        notifyGroup(id, operator, GROUP_MEMBERS.get(id), "WPSCts:Ext:GroupCreated", content);
    }

    /** The group's fields that a change set (name, notice, avatar, type: the app reads which one changed). */
    private void notifyUpdated(String id, long operator, JsonObject fields) {
        Map<String, Object> group = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
            if (!e.getValue().isJsonNull()) {
                group.put(e.getKey(), e.getValue());
            }
        }
        group.put("id", Long.parseLong(id));
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("group", group);
        notifyGroup(id, operator, GROUP_MEMBERS.get(id), "WPSCts:Ext:GroupInfoUpdate", content);
    }

    /**
     * A change of the group to the users, as the IM server tells it: the operation message that
     * the app's types name (WPSCts:Ext:*), in the group's conversation ("type_id") from the
     * operator, who is also in its ext_info with the group's type.
     */
    private void notifyGroup(String id, long operator, Set<Long> users, String objectName, Map<String, Object> content) {
        Object type = GROUPS.get(id).get("type");
        Map<String, Object> ext = new LinkedHashMap<>();
        ext.put("by_user", operator);
        ext.put("group_type", type);
        content.put("ext_info", ext);
        Map<String, Object> message = message(3, String.valueOf(operator), type + "_" + id, objectName, BackendServer.GSON.toJson(content));
        for (long user : new ArrayList<>(users)) {
            deliver(user, message);
        }
    }

    private static void setGroupFields(Map<String, Object> group, JsonObject body) {
        for (String key : new String[]{"name", "notice", "avatar"}) {
            if (body.has(key) && !body.get(key).isJsonNull()) {
                group.put(key.equals("name") ? "subject" : key.equals("notice") ? "description" : key, body.get(key).getAsString());
            }
        }
        if (body.has("type")) {
            group.put("type", body.get("type").getAsInt());
        }
    }

    private static Map<String, Object> serverGroup(String id) {
        Map<String, Object> group = GROUPS.get(id);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", Long.parseLong(id));
        out.put("name", group.get("subject"));
        out.put("notice", group.get("description"));
        out.put("avatar", group.get("avatar"));
        out.put("type", group.get("type"));
        out.put("company_id", Seed.get().company.id);
        return out;
    }

    private static Map<String, Object> serverMember(String id, long user) {
        Map<String, Object> member = new LinkedHashMap<>();
        member.put("group_id", Long.parseLong(id));
        member.put("user_id", user);
        member.put("team_role", ROLES.get(id).getOrDefault(user, 3));
        // a member is invited (2) unless it made the group
        member.put("type", GROUPS.get(id).get("creator").equals(user) ? 1 : 2);
        member.put("status", 1);
        return member;
    }

    private static BackendServer.Reply withCookieUser(BackendServer.Request r, UserHandler handler) throws Exception {
        String cookie = r.header("Cookie");
        String token = null;
        for (String part : cookie == null ? new String[0] : cookie.split(";")) {
            if (part.trim().startsWith("wps_sid=")) {
                token = part.trim().substring("wps_sid=".length());
            }
        }
        Long user = PortalModule.userIdOf(token);
        return user == null ? httpError(401, 40100100, "token expired") : handler.handle(user);
    }

    private static BackendServer.Reply httpError(int status, int code, String message) {
        BackendServer.Reply json = error(code, message);
        return new BackendServer.Reply(status, json.contentType, json.body);
    }

    private interface GroupHandler {
        BackendServer.Reply handle(long user, String id) throws Exception;
    }

    /** Runs the handler when the request's group exists and the signed-in user is a member. */
    private static BackendServer.Reply inGroup(BackendServer.Request r, GroupHandler handler) throws Exception {
        return withUser(r, user -> {
            String id = r.param("id");
            Set<Long> members = id == null ? null : GROUP_MEMBERS.get(id);
            if (members == null || !GROUPS.containsKey(id)) {
                return error(-5, "no such chatroom");
            }
            return members.contains(user) ? handler.handle(user, id) : error(22406, "not in group");
        });
    }

    private static List<String> strings(BackendServer.Request r, String key) {
        List<String> out = new ArrayList<>();
        JsonElement json = r.json();
        JsonElement value = json != null && json.isJsonObject() ? json.getAsJsonObject().get(key) : null;
        if (value != null && value.isJsonArray()) {
            for (JsonElement e : (JsonArray) value) {
                out.add(e.getAsString());
            }
        }
        return out;
    }

    private static void updateGroup(Map<String, Object> group, BackendServer.Request r) {
        for (String key : new String[]{"subject", "avatar", "description"}) {
            if (r.param(key) != null) {
                group.put(key, r.param(key));
            }
        }
        for (String key : new String[]{"memberExitEnabled", "memberInviteEnabled"}) {
            if (r.param(key) != null) {
                group.put(key, Integer.parseInt(r.param(key)));
            }
        }
    }

    private Map<String, Object> chatroomFields(String id) {
        Map<String, Object> room = new HashMap<>(GROUPS.get(id));
        List<String> userIds = new ArrayList<>();
        List<String> admins = new ArrayList<>();
        for (long member : new ArrayList<>(GROUP_MEMBERS.get(id))) {
            userIds.add(String.valueOf(member));
            if (ROLES.get(id).getOrDefault(member, 3) == 1) {
                admins.add(String.valueOf(member));
            }
        }
        room.put("userIds", userIds);
        room.put("admin", admins);
        room.put("userCount", userIds.size());
        return room;
    }

    private BackendServer.Reply chatroom(String id) {
        return ok("chatroom", chatroomFields(id));
    }

    private Map<String, Object> member(String id, long user) {
        Seed.User u = Seed.get().user(user);
        Map<String, Object> member = new LinkedHashMap<>();
        member.put("id", id);
        member.put("userId", String.valueOf(user));
        member.put("realName", u == null ? String.valueOf(user) : u.name);
        member.put("nickName", u == null ? String.valueOf(user) : u.name);
        member.put("teamRole", ROLES.get(id).getOrDefault(user, 3));
        member.put("avatar", avatar(user));
        return member;
    }

    /** A user's picture: one plain placeholder for everyone. */
    private String avatar(long user) {
        return base + "/im/avatar/" + user + ".png";
    }

    private BackendServer.Reply members(String id, List<String> userIds) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String u : userIds) {
            out.add(member(id, parseId(u)));
        }
        return ok("ChatroomUsers", out);
    }

    private String imToken(long user, boolean fresh) {
        if (!fresh) {
            for (Map.Entry<String, Long> e : IM_TOKENS.entrySet()) {
                if (e.getValue() == user) {
                    return e.getKey();
                }
            }
        }
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        IM_TOKENS.put(token, user);
        return token;
    }

    private BackendServer.Reply send(long sender, BackendServer.Request r) {
        JsonElement json = r.json();
        JsonObject body = json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        for (String field : new String[]{"type", "targetId", "objectName", "content"}) {
            if (!body.has(field) || !body.get(field).isJsonPrimitive()) {
                return error(1002, "malformed message: no " + field);
            }
        }
        int type = body.get("type").getAsInt();
        String target = body.get("targetId").getAsString();
        // a private message's conversation at its receiver is its sender
        Map<String, Object> message = message(type, String.valueOf(sender), type == 1 ? String.valueOf(sender) : target,
                body.get("objectName").getAsString(), body.get("content").getAsString());
        if (type == 1 && PortalModule.followers(target) != null) {
            // to a public service: its platform takes what the app hands /pubsvr/msg/send-to-app
        } else if (type == 1) {
            if (Seed.get().user(parseId(target)) == null) {
                return error(-1, "no such user " + target);
            }
            deliver(parseId(target), message);
        } else {
            // the app names a group "type_id" (ContactIdCodec); the relay keeps it as sent
            Set<Long> members = GROUP_MEMBERS.get(target.substring(target.indexOf('_') + 1));
            if (members == null || !members.contains(sender)) {
                return error(22406, "not in group");
            }
            for (long member : members) {
                if (member != sender) {
                    deliver(member, message);
                }
            }
        }
        Map<String, Object> reply = okMap();
        reply.put("uid", message.get("uid"));
        reply.put("sentTime", message.get("sentTime"));
        return BackendServer.Reply.json(reply);
    }

    /**
     * A public service's platform sends as the service: a private message from it to each of its
     * followers (the service is both the sender and the conversation).
     */
    private BackendServer.Reply sendFromService(String service, BackendServer.Request r) {
        List<Long> followers = PortalModule.followers(service);
        if (followers == null) {
            return error(-1, "no such public service " + service);
        }
        // under the service's name, as the platform sends it
        JsonObject content = JsonParser.parseString(r.param("content")).getAsJsonObject();
        JsonObject user = new JsonObject();
        user.addProperty("id", service);
        user.addProperty("name", String.valueOf(PortalModule.service(service, Collections.emptySet()).get("name")));
        content.add("user", user);
        Map<String, Object> message = message(1, service, service, r.param("objectName"), content.toString());
        for (long follower : followers) {
            deliver(follower, message);
        }
        Map<String, Object> reply = okMap();
        reply.put("uid", message.get("uid"));
        reply.put("sentTime", message.get("sentTime"));
        return BackendServer.Reply.json(reply);
    }

    /** A message as the relay keeps it: a new uid, and the time it was sent (now). */
    private Map<String, Object> message(int type, String sender, String targetId, String objectName, String content) {
        long now = System.currentTimeMillis();
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("uid", Long.toString(now, 36) + "-" + Integer.toString(random.nextInt(1 << 30), 36));
        message.put("type", type);
        message.put("sender", sender);
        message.put("targetId", targetId);
        message.put("objectName", objectName);
        message.put("content", content);
        message.put("sentTime", now);
        return message;
    }

    private static long parseId(String id) {
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void deliver(long user, Map<String, Object> message) {
        Map<String, Object> copy = new LinkedHashMap<>(message);
        List<Map<String, Object>> inbox = inboxes.computeIfAbsent(user, u -> new ArrayList<>());
        synchronized (this) {
            copy.put("seq", ++seq);
            synchronized (inbox) {
                inbox.add(copy);
            }
            notifyAll();
        }
    }

    /** The user's messages after a sequence number, waiting up to wait ms for the first. */
    private BackendServer.Reply pull(long user, long after, long wait) throws InterruptedException {
        long until = System.currentTimeMillis() + Math.min(wait, 20000);
        List<Map<String, Object>> out = new ArrayList<>();
        while (true) {
            List<Map<String, Object>> inbox = inboxes.computeIfAbsent(user, u -> new ArrayList<>());
            synchronized (inbox) {
                for (Map<String, Object> m : inbox) {
                    if ((Long) m.get("seq") > after) {
                        out.add(m);
                    }
                }
            }
            long left = until - System.currentTimeMillis();
            if (!out.isEmpty() || left <= 0) {
                break;
            }
            synchronized (this) {
                wait(Math.min(left, 500));
            }
        }
        Map<String, Object> reply = okMap();
        reply.put("messages", out);
        return BackendServer.Reply.json(reply);
    }

    private interface UserHandler {
        BackendServer.Reply handle(long user) throws Exception;
    }

    private static BackendServer.Reply withUser(BackendServer.Request r, UserHandler handler) throws Exception {
        Long user = PortalModule.userIdOf(r.param("token"));
        return user == null ? error(-1000, "session expired") : handler.handle(user);
    }

    private static Map<String, Object> okMap() {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("errorCode", 0);
        reply.put("errorMessage", "");
        return reply;
    }

    private static BackendServer.Reply ok(String key, Object value) {
        Map<String, Object> reply = okMap();
        reply.put(key, value);
        return BackendServer.Reply.json(reply);
    }

    private static BackendServer.Reply error(int code, String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("errorCode", code);
        reply.put("errorMessage", message);
        return BackendServer.Reply.json(reply);
    }
}
