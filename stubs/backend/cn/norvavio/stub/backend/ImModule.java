package cn.norvavio.stub.backend;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the IM server and its relay (IM tokens, messages between users, chat rooms, receipts). Part: echat.
 * The IM SDK stand-in (stubs/android/io/rong) connects with an IM token, posts what it sends to
 * /im/relay/send, and long-polls /im/relay/pull for its user's inbox. A private message is stored
 * for its target user (its conversation there is the sender); a group message for every other
 * member of the group.
 */
public final class ImModule implements BackendServer.Module {

    /** IM token -> user id. */
    private static final Map<String, Long> IM_TOKENS = new ConcurrentHashMap<>();
    /** Group id -> member user ids. */
    static final Map<String, Set<Long>> GROUP_MEMBERS = new ConcurrentHashMap<>();

    private final SecureRandom random = new SecureRandom();
    private final Map<Long, List<Map<String, Object>>> inboxes = new ConcurrentHashMap<>();
    private long seq;

    @Override
    public void register(BackendServer server) {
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
            Long user = IM_TOKENS.get(String.valueOf(r.param("token")));
            return user == null ? error(31004, "token incorrect") : send(user, r);
        });
        server.on("/im/relay/pull", r -> {
            Long user = IM_TOKENS.get(String.valueOf(r.param("token")));
            return user == null ? error(31004, "token incorrect")
                    : pull(user, Long.parseLong(r.param("after")), r.param("wait") == null ? 0 : Long.parseLong(r.param("wait")));
        });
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
        JsonObject body = r.json().getAsJsonObject();
        int type = body.get("type").getAsInt();
        String target = body.get("targetId").getAsString();
        long now = System.currentTimeMillis();
        String uid = Long.toString(now, 36) + "-" + Integer.toString(random.nextInt(1 << 30), 36);
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("uid", uid);
        message.put("type", type);
        message.put("sender", String.valueOf(sender));
        message.put("objectName", body.get("objectName").getAsString());
        message.put("content", body.get("content").getAsString());
        message.put("sentTime", now);
        if (type == 1) {
            if (Seed.get().user(parseId(target)) == null) {
                return error(-1, "no such user " + target);
            }
            message.put("targetId", String.valueOf(sender));
            deliver(parseId(target), message);
        } else {
            Set<Long> members = GROUP_MEMBERS.get(target);
            if (members == null || !members.contains(sender)) {
                return error(22406, "not in group");
            }
            message.put("targetId", target);
            for (long member : members) {
                if (member != sender) {
                    deliver(member, message);
                }
            }
        }
        Map<String, Object> reply = okMap();
        reply.put("uid", uid);
        reply.put("sentTime", now);
        return BackendServer.Reply.json(reply);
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
