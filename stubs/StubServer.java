/*
 * Stand-in for the app's own server, which is not part of this project. It answers what the app
 * asks, from the files under a data folder (stubs/data by default):
 *   GET /route?pid=N             {"status":111,"data":<routes/N.json>}; 404 when that file is missing
 *   GET /file?type=T&md5=M       the bytes of files/M; /file?type=T&id=N the bytes of files/N
 *   GET /data?id=N&type=T&data=D a zip of the files in the folder T/N/
 * Anything else, or a missing file, is 404 "not found".
 * Run: java stubs/StubServer.java [data folder] [port]   (defaults stubs/data 8765)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubServer {

    public static HttpServer start(File dataDir, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                byte[] body = answer(dataDir, exchange.getRequestURI().getPath(), query(exchange));
                send(exchange, body == null ? 404 : 200, body == null ? "not found".getBytes(StandardCharsets.UTF_8) : body);
            } catch (IOException e) {
                send(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    /** The answer to a request, or null for "not found". */
    static byte[] answer(File dataDir, String path, Map<String, String> q) throws IOException {
        if (path.equals("/route") && name(q.get("pid"))) {
            File routes = new File(dataDir, "routes/" + q.get("pid") + ".json");
            if (!routes.isFile())
                return null;
            String json = "{\"status\":111,\"data\":" + new String(Files.readAllBytes(routes.toPath()), StandardCharsets.UTF_8) + "}";
            return json.getBytes(StandardCharsets.UTF_8);
        }
        if (path.equals("/file")) {
            String file = q.containsKey("md5") ? q.get("md5") : q.get("id");
            File f = new File(dataDir, "files/" + file);
            return name(file) && f.isFile() ? Files.readAllBytes(f.toPath()) : null;
        }
        if (path.equals("/data") && name(q.get("type")) && name(q.get("id"))) {
            File[] files = new File(dataDir, q.get("type") + "/" + q.get("id")).listFiles(File::isFile);
            if (files == null)
                return null;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                for (File f : files) {
                    zip.putNextEntry(new ZipEntry(f.getName()));
                    zip.write(Files.readAllBytes(f.toPath()));
                }
            }
            return bytes.toByteArray();
        }
        return null;
    }

    /** Only plain names reach the file system. */
    private static boolean name(String s) {
        return s != null && s.matches("[A-Za-z0-9_]+");
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> q = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                q.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return q;
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        File dataDir = new File(args.length > 0 ? args[0] : "stubs/data");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;
        start(dataDir, port);
        System.out.println("stub server on http://127.0.0.1:" + port + "/ serving " + dataDir.getAbsolutePath());
    }
}
