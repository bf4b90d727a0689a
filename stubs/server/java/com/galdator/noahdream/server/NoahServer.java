/*
 * Stand-in for the app's HTTP backend (Constants.BASE_URL): a small server on 127.0.0.1 built on the
 * JDK's com.sun.net.httpserver. It reads params from the query string, a form body or a multipart body,
 * stores uploaded files in a temporary folder, serves the uploads and the seed images ("upload/seed/...", from the class path) with GET, and
 * hands every call to NoahState. Not the real service. Run alone: mvn -q test-compile exec:java [-Dexec.args=PORT]
 */
package com.galdator.noahdream.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NoahServer {
    private final HttpServer http;
    private final NoahState state = new NoahState();
    private final Path uploads = Files.createTempDirectory("noah-upload");
    private int uploadCount;

    private NoahServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        uploads.toFile().deleteOnExit();
        http.createContext("/", this::serve);
        http.start();
    }

    public static NoahServer start(int port) throws IOException {
        return new NoahServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        NoahServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("http://127.0.0.1:" + server.port() + "/");
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            if (path.startsWith("upload/")) {
                InputStream in = path.startsWith("upload/seed/") ? NoahServer.class.getResourceAsStream("/" + path.substring(7))
                        : Files.isRegularFile(uploads.resolve(path.substring(7))) ? Files.newInputStream(uploads.resolve(path.substring(7))) : null;
                if (in == null) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    try (in) {
                        send(exchange, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", in.readAllBytes());
                    }
                }
                return;
            }
            Map<String, String> params = new HashMap<>();
            Map<String, String> files = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"), params, files);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            JsonObject reply = state.handle(path, params, files);
            if (reply == null) {
                send(exchange, 404, "text/plain", ("no such call: " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseForm(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** Text parts become params; file parts (with a filename) are stored and mapped to their "upload/..." path, empty ones dropped. */
    private void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, String> files)
            throws IOException {
        byte[] b = new byte[body.length + 2];
        b[0] = '\r';
        b[1] = '\n';
        System.arraycopy(body, 0, b, 2, body.length);
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(b, delimiter, 0);
        while (at >= 0 && at + delimiter.length + 1 < b.length && b[at + delimiter.length] != '-') {
            int head = at + delimiter.length + 2;
            int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
            int next = indexOf(b, delimiter, headEnd + 4);
            if (headEnd < 0 || next < 0) break;
            String headers = new String(b, head, headEnd - head, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(b, headEnd + 4, next);
            String name = attribute(headers, "name"), fileName = attribute(headers, "filename");
            if (fileName == null) {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            } else if (content.length > 0) {
                String extension = fileName.replaceFirst("^.*?(\\.\\w+)?$", "$1");
                String stored = ++uploadCount + (extension.isEmpty() ? ".png" : extension);
                Files.write(uploads.resolve(stored), content);
                uploads.resolve(stored).toFile().deleteOnExit();
                files.put(name, "upload/" + stored);
            }
            at = next;
        }
    }

    private static String attribute(String headers, String key) {
        Matcher m = Pattern.compile(";\\s*" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }
}
