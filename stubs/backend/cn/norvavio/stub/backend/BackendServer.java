package cn.norvavio.stub.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend servers (portal, account, cloud, IM relay, ...): one local HTTP
 * server on loopback. Each part registers its own endpoints in its own Module file; replies are
 * computed from the module's state and the request.
 */
public final class BackendServer {

    /** One part's endpoints. */
    public interface Module {
        void register(BackendServer server);
    }

    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    /** The parts' modules; each part adds its line. */
    private static final String[] MODULES = {
        "cn.norvavio.stub.backend.PortalModule",
        "cn.norvavio.stub.backend.CloudModule",
        "cn.norvavio.stub.backend.QingModule",
        "cn.norvavio.stub.backend.ImModule",
        "cn.norvavio.stub.backend.ContactsModule",
        "cn.norvavio.stub.backend.AppMarketModule",
        "cn.norvavio.stub.backend.OfficeModule",
    };

    public static final Gson GSON = new Gson();

    private final Map<String, Handler> exact = new LinkedHashMap<>();
    private final Map<String, Handler> prefixes = new LinkedHashMap<>();
    private final HttpServer http;

    public BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::serve);
        for (String module : MODULES) {
            try {
                ((Module) Class.forName(module).getDeclaredConstructor().newInstance()).register(this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(module, e);
            }
        }
    }

    public BackendServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** Serves {@code path} exactly. */
    public void on(String path, Handler handler) {
        exact.put(path, handler);
    }

    /** Serves every path that starts with {@code prefix}. */
    public void onPrefix(String prefix, Handler handler) {
        prefixes.put(prefix, handler);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange);
            Handler handler = exact.get(request.path);
            if (handler == null) {
                String best = null;
                for (String prefix : prefixes.keySet()) {
                    if (request.path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                        best = prefix;
                    }
                }
                handler = best == null ? null : prefixes.get(best);
            }
            reply = handler == null ? Reply.status(404, "no endpoint " + request.path) : handler.handle(request);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500, String.valueOf(e));
        }
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            exchange.getResponseHeaders().add(h.getKey(), h.getValue());
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** An incoming request: path, query, form fields, headers and body (a multipart one's left unread). */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> form;
        public final HttpExchange exchange;
        public final byte[] body;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            query = parse(exchange.getRequestURI().getRawQuery());
            String type = header("Content-Type");
            // a multipart body (an upload) stays in the exchange: its handler streams it to its store
            body = type != null && type.startsWith("multipart/form-data") ? new byte[0] : readAll(exchange.getRequestBody());
            form = type != null && type.startsWith("application/x-www-form-urlencoded")
                    ? parse(new String(body, StandardCharsets.UTF_8)) : new LinkedHashMap<>();
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** A parameter from the query, the form or a JSON body, in that order. */
        public String param(String name) {
            if (query.containsKey(name)) {
                return query.get(name);
            }
            if (form.containsKey(name)) {
                return form.get(name);
            }
            JsonElement json = json();
            if (json != null && json.isJsonObject() && json.getAsJsonObject().has(name)) {
                JsonElement value = json.getAsJsonObject().get(name);
                return value.isJsonPrimitive() ? value.getAsString() : value.toString();
            }
            return null;
        }

        public JsonElement json() {
            String text = text().trim();
            if (!text.startsWith("{") && !text.startsWith("[")) {
                return null;
            }
            try {
                return JsonParser.parseString(text);
            } catch (JsonParseException e) {
                return null; // a binary body (an upload's block) that only starts like JSON
            }
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The parts of the path after {@code prefix}, split on '/'. */
        public List<String> segments(String prefix) {
            List<String> out = new ArrayList<>();
            for (String s : path.substring(prefix.length()).split("/")) {
                if (!s.isEmpty()) {
                    out.add(URLDecoder.decode(s, StandardCharsets.UTF_8));
                }
            }
            return out;
        }

        private static Map<String, String> parse(String raw) {
            Map<String, String> out = new LinkedHashMap<>();
            if (raw == null || raw.isEmpty()) {
                return out;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                out.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
            return out;
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    /** A reply: status, type, headers and body. */
    public static final class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(Object value) {
            String text = value instanceof String ? (String) value : GSON.toJson(value);
            return new Reply(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply bytes(byte[] body, String contentType) {
            return new Reply(200, contentType, body);
        }

        public static Reply status(int status, String message) {
            return new Reply(status, "text/plain; charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", 18080);
        BackendServer server = new BackendServer(port).start();
        System.out.println("backend stand-in at " + server.baseUrl());
    }
}
