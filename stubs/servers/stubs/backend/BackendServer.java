// Stand-in for the app's HTTP back end (which can't be had): the server and its envelope.
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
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
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's HTTP back end (which can't be had): a small server on 127.0.0.1 that answers the paths the
 * areas install (stubs.backend.*Endpoints) over in-memory data, in the envelope the app's converter reads:
 * {"msgCode":1024,"message":"Success","data":...}, another code and a message on failure.
 */
public class BackendServer {
    public static final int SUCCESS = 1024;

    /** One request: form fields (urlencoded or multipart) and query, files, or a raw body. */
    public static class Req {
        final Map<String, String> fields = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        String body = "";

        public String get(String field) {
            return fields.get(field);
        }

        public int getInt(String field) throws ApiError {
            try {
                return Integer.parseInt(fields.get(field).trim());
            } catch (RuntimeException e) {
                throw new ApiError(1001, "Bad parameter " + field);
            }
        }

        public Map<String, String> fields() {
            return fields;
        }

        public Map<String, byte[]> files() {
            return files;
        }

        public String body() {
            return body;
        }

        public JsonObject json() {
            return JsonParser.parseString(body).getAsJsonObject();
        }
    }

    /** A whole response body of the handler's own. */
    public static class Raw {
        final String json;

        public Raw(String json) {
            this.json = json;
        }
    }

    public interface Handler {
        Object handle(Req r) throws ApiError;
    }

    private final HttpServer http;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final Store store = new Store();
    private final Gson gson = new Gson();

    public BackendServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public Store store() {
        return store;
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        String answer;
        int status = 200;
        String type = "application/json; charset=utf-8";
        try {
            Handler handler = routes.get(path);
            if (handler == null) {
                status = 404;
                throw new ApiError(404, "No such path " + path);
            }
            Req req = read(ex);
            Object data = handler.handle(req);
            if (data instanceof Raw) {
                answer = ((Raw) data).json;
                if (!answer.startsWith("{") && !answer.startsWith("[")) type = "text/html; charset=utf-8";
            } else {
                JsonObject env = new JsonObject();
                env.addProperty("msgCode", SUCCESS);
                env.addProperty("message", "Success");
                if (data != null) {
                    JsonElement tree = data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data);
                    env.add("data", tree);
                }
                answer = env.toString();
            }
        } catch (ApiError e) {
            JsonObject env = new JsonObject();
            env.addProperty("msgCode", e.code);
            env.addProperty("message", e.getMessage());
            answer = env.toString();
        } catch (RuntimeException e) {
            status = 500;
            JsonObject env = new JsonObject();
            env.addProperty("msgCode", 500);
            env.addProperty("message", String.valueOf(e));
            answer = env.toString();
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req req = new Req();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) parseForm(query, req.fields);
        byte[] body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), req);
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), req.fields);
        } else {
            req.body = new String(body, StandardCharsets.UTF_8);
        }
        return req;
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Req req) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = attribute(head, "name");
            if (name == null) continue;
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (attribute(head, "filename") != null) {
                req.files.put(name, bytes);
            } else {
                req.fields.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String attribute(String head, String name) {
        int at = head.indexOf(" " + name + "=\"");
        if (at < 0) at = head.indexOf(";" + name + "=\"");
        if (at < 0) return null;
        int start = at + name.length() + 3;
        return head.substring(start, head.indexOf('"', start));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

}
