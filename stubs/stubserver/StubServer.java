/*
 * Stand-in for the backends the app talks to; the real servers can't be had here. One small HTTP server
 * (the JDK's com.sun.net.httpserver) with a part per backend: FeedbackBackend (feedback and attachment
 * upload), AppticsBackend (events, crashes, non-fatals, logs, remote config, app updates) and ChatBackend
 * (the chat API). Each part keeps what it receives and answers from it. Tests and the example start it on a
 * free port and point config.ServerConfig.baseUrl at it; failNext() makes a request fail so retry paths run.
 */
package stubserver;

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
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {

    /** A backend part: registers its routes. */
    public interface Part {
        void register(StubServer server);
    }

    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        public final byte[] body;
        /** The groups of the route's path pattern. */
        public List<String> params = new ArrayList<>();

        Request(String method, String path, Map<String, String> query, Map<String, String> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public String header(String name) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
            }
            return null;
        }

        /** The parts of a multipart/form-data body. */
        public List<FormPart> parts() {
            List<FormPart> parts = new ArrayList<>();
            String type = header("Content-Type");
            if (type == null || !type.contains("boundary=")) return parts;
            String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim();
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(body, delimiter, headerEnd);
                if (headerEnd < 0 || next < 0) break;
                String partHeaders = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                int contentEnd = next - 2; // the CRLF before the delimiter
                byte[] content = new byte[Math.max(0, contentEnd - (headerEnd + 4))];
                System.arraycopy(body, headerEnd + 4, content, 0, content.length);
                parts.add(new FormPart(match(partHeaders, "name=\"([^\"]*)\""),
                        match(partHeaders, "filename=\"([^\"]*)\""),
                        match(partHeaders, "(?i)Content-Type:\\s*([^\\r\\n]+)"), content));
                pos = next;
            }
            return parts;
        }

        private static String match(String text, String regex) {
            Matcher m = Pattern.compile(regex).matcher(text);
            return m.find() ? m.group(1).trim() : null;
        }

        private static int indexOf(byte[] data, byte[] sought, int from) {
            if (from < 0) return -1;
            outer:
            for (int i = from; i <= data.length - sought.length; i++) {
                for (int j = 0; j < sought.length; j++) {
                    if (data[i + j] != sought[j]) continue outer;
                }
                return i;
            }
            return -1;
        }
    }

    public static final class FormPart {
        public final String name;
        public final String fileName;
        public final String contentType;
        public final byte[] content;

        FormPart(String name, String fileName, String contentType, byte[] content) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.content = content;
        }

        public String text() {
            return new String(content, StandardCharsets.UTF_8);
        }
    }

    public static final class Response {
        final int status;
        final String contentType;
        final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(int status, String json) {
            return new Response(status, "application/json", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Response json(String json) {
            return json(200, json);
        }
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, Pattern path, Handler handler) {
            this.method = method;
            this.path = path;
            this.handler = handler;
        }
    }

    private final HttpServer server;
    private final List<Route> routes = new CopyOnWriteArrayList<>();
    private final List<Route> failures = new CopyOnWriteArrayList<>();
    public final List<Request> received = new CopyOnWriteArrayList<>();
    public final FeedbackBackend feedback = new FeedbackBackend();
    public final AppticsBackend apptics = new AppticsBackend();
    public final ChatBackend chat = new ChatBackend();

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::serve);
        feedback.register(this);
        apptics.register(this);
        chat.register(this);
    }

    /** Starts the server with every part on the port (0: a free one). */
    public static StubServer start(int port) throws IOException {
        StubServer stub = new StubServer(port);
        stub.server.start();
        return stub;
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds a route; the path is a regex over the whole path, its groups go to Request.params. */
    public void route(String method, String pathRegex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathRegex), handler));
    }

    /** The next request matching the path answers with this status and an error body. */
    public void failNext(String pathRegex, int status) {
        failures.add(new Route(null, Pattern.compile(pathRegex), request ->
                Response.json(status, "{\"error\":{\"code\":" + status + ",\"message\":\"failure set by the test\"}}")));
    }

    /** The requests received on paths matching the regex. */
    public List<Request> received(String pathRegex) {
        List<Request> list = new ArrayList<>();
        for (Request r : received) {
            if (r.path.matches(pathRegex)) list.add(r);
        }
        return list;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            String rawQuery = exchange.getRequestURI().getRawQuery();
            Map<String, String> query = new LinkedHashMap<>();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                    query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            Map<String, String> headers = new LinkedHashMap<>();
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k, String.join(",", v)));
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), query,
                    headers, readAll(exchange.getRequestBody()));
            received.add(request);
            response = dispatch(request);
        } catch (Exception e) {
            response = Response.json(500, "{\"error\":{\"code\":500,\"message\":\"" + e + "\"}}");
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    private Response dispatch(Request request) throws Exception {
        for (Route failure : failures) {
            if (failure.path.matcher(request.path).matches()) {
                failures.remove(failure);
                return failure.handler.handle(request);
            }
        }
        for (Route route : routes) {
            Matcher m = route.path.matcher(request.path);
            if (route.method.equalsIgnoreCase(request.method) && m.matches()) {
                for (int i = 1; i <= m.groupCount(); i++) request.params.add(m.group(i));
                return route.handler.handle(request);
            }
        }
        return Response.json(404, "{\"error\":{\"code\":404,\"message\":\"no route\"}}");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** Runs the server alone: java stubserver.StubServer [port]. */
    public static void main(String[] args) throws IOException {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub server on " + stub.url());
    }
}
