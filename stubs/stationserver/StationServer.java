// Stand-in for the station's server, for the two requests the app makes (MirabexHttpUtils):
//   GET  /media?filename&fname&lname&email&phone - the media form; the file must be in the storage folder
//   POST /audio with fname, lname, email, phone, audio (base64) - a recorded-audio upload
// Each answers {"result_code":1} when the request carries every field (and the file), else 0.
// Run: java -cp target/classes stationserver.StationServer <port> <storage folder>
package stationserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public class StationServer {
    private static final String[] MEDIA_FIELDS = {"filename", "fname", "lname", "email", "phone"};
    private static final String[] AUDIO_FIELDS = {"fname", "lname", "email", "phone", "audio"};

    private final HttpServer server;
    private final File storage;

    public StationServer(int port, File storage) throws IOException {
        this.storage = storage;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/media", exchange -> {
            Map<String, String> form = parse(exchange.getRequestURI().getRawQuery());
            answer(exchange, hasAll(form, MEDIA_FIELDS) && new File(storage, form.get("filename")).isFile());
        });
        server.createContext("/audio", exchange -> {
            Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            answer(exchange, "POST".equals(exchange.getRequestMethod()) && hasAll(form, AUDIO_FIELDS)
                    && Base64.getDecoder().decode(form.get("audio")).length > 0);
        });
        server.start();
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> form = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return form;
    }

    private static boolean hasAll(Map<String, String> form, String[] fields) {
        for (String field : fields) {
            String value = form.get(field);
            if (value == null || value.trim().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private static void answer(HttpExchange exchange, boolean accepted) throws IOException {
        byte[] body = ("{\"result_code\":" + (accepted ? 1 : 0) + "}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new StationServer(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("station server on 127.0.0.1:" + args[0] + ", storage " + args[1]);
    }
}
