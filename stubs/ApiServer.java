// A stand-in for the app's server, which can't be had here. It answers the app's requests on
// 127.0.0.1:8089 (API_URL and Logo_URL in strings.xml) from accounts.txt, contacts.txt and logo/
// beside this file. Start it from the project root: java stubs/ApiServer.java
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ApiServer {

    static final Path DIR = Path.of("stubs");
    // company ID|username -> the device id the account is registered to, kept while the server runs
    static final Map<String, String> devices = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
        server.createContext("/api/User/UserLogin", e -> reply(e, login(query(e))));
        server.createContext("/api/User/UserLoginStatus", e -> reply(e, status(query(e))));
        server.createContext("/api/BroadcastReceiver/GetCallerIdentification", e -> reply(e, identify(query(e))));
        server.createContext("/logo/", ApiServer::logo);
        server.start();
        System.out.println("Listening on http://127.0.0.1:8089/");
    }

    static String login(Map<String, String> q) throws IOException {
        String[] account = find("accounts.txt", q.get("UID"), 1, q.get("Username"));
        if (account == null || !account[2].equals(q.get("Password")))
            return json("loginStatus", "Inactive");
        if (!account[5].equals("Active"))
            return json("loginStatus", account[5]);
        String key = account[0] + "|" + account[1];
        devices.putIfAbsent(key, account[6].equals("-") ? q.get("IMEI") : account[6]);
        if (!devices.get(key).equals(q.get("IMEI")))
            return json("loginStatus", "AlreadyRegistered");
        return json("loginStatus", "Active", "uid", account[3], "userName", account[4]);
    }

    static String status(Map<String, String> q) throws IOException {
        String[] account = find("accounts.txt", q.get("UID"), 3, q.get("UserID"));
        return json("loginStatus", account == null ? "Inactive" : account[5]);
    }

    static String identify(Map<String, String> q) throws IOException {
        String[] contact = find("contacts.txt", q.get("UID"), 1, q.get("MobileNo"));
        String name = contact == null ? "unknown" : contact[2];
        System.out.println("Call for user " + q.get("UserID") + " from " + q.get("MobileNo") + ": " + name);
        return json("mobileNo", q.get("MobileNo"), "callerName", name);
    }

    static void logo(HttpExchange e) throws IOException {
        Path file = DIR.resolve("logo").resolve(Path.of(e.getRequestURI().getPath()).getFileName());
        if (Files.isRegularFile(file)) {
            e.getResponseHeaders().set("Content-Type", "image/jpeg");
            send(e, 200, Files.readAllBytes(file));
        } else
            send(e, 404, "Not found".getBytes(StandardCharsets.UTF_8));
    }

    // the row of that company whose column holds the value, or null
    static String[] find(String file, String company, int column, String value) throws IOException {
        for (String line : Files.readAllLines(DIR.resolve(file))) {
            String[] row = line.split("\\|");
            if (!line.startsWith("#") && row.length > column && row[0].equals(company) && row[column].equals(value))
                return row;
        }
        return null;
    }

    static Map<String, String> query(HttpExchange e) {
        Map<String, String> q = new HashMap<>();
        String raw = e.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    static String json(String... keysAndValues) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < keysAndValues.length; i += 2)
            sb.append(i == 0 ? "" : ",").append('"').append(keysAndValues[i]).append("\":\"")
                    .append(keysAndValues[i + 1].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        return sb.append('}').toString();
    }

    static void reply(HttpExchange e, String json) throws IOException {
        e.getResponseHeaders().set("Content-Type", "application/json");
        send(e, 200, json.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange e, int code, byte[] body) throws IOException {
        e.sendResponseHeaders(code, body.length);
        try (OutputStream out = e.getResponseBody()) {
            out.write(body);
        }
    }
}
