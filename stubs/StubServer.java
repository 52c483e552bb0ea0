/*
 * Stand-in, not the real thing: plays the device/push server and the payment server that the
 * SDK's services call, for tests and the example. In memory, bound to 127.0.0.1, on the JDK's
 * com.sun.net.httpserver; it answers each request from its parameters, its state and stubs/data.txt.
 * Start from the project's root: java stubs/StubServer.java 8089
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

public class StubServer {

    /** Registered devices and users, keyed by game id and d_regid or iggid; q_status by qid. */
    public final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();
    public final Map<String, Map<String, String>> users = new ConcurrentHashMap<>();
    public final Map<String, String> messageStates = new ConcurrentHashMap<>();

    private final Map<String, List<String>> types = new HashMap<>();
    private final List<String[]> items = new ArrayList<>();
    private final AtomicLong serials = new AtomicLong();
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        int port = new StubServer().start(Integer.parseInt(args[0]));
        System.out.println("Stand-in server on http://127.0.0.1:" + port);
    }

    /** Starts on the port (0 for any free one) and gives the port taken. */
    public int start(int port) throws IOException {
        for (String line : Files.readAllLines(Path.of("stubs", "data.txt"))) {
            String[] fields = line.split("\\|");
            if (fields[0].equals("types")) {
                types.put(fields[1], List.of(fields[2].split(",")));
            } else if (fields[0].equals("item")) {
                items.add(fields);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = parse(exchange.getRequestURI().getRawQuery());
        p.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String reply = switch (exchange.getRequestURI().getPath()) {
            case "/api/register_device.php" -> register(p);
            case "/api/unregister_device.php" -> answer(true, devices.remove(key(p, "d_regid")) != null);
            case "/api/set_device.php" -> setDevice(p);
            case "/api/set_user.php" -> {
                users.put(key(p, "iggid"), p);
                yield answer(true, true);
            }
            case "/api/set_msg_opened.php" -> markMessage(p.get("qid"), p.get("q_status"));
            case "/api/get_msg_type.php" -> messageTypes(p.get("g_id"));
            case "/api/get_order_sn.php" -> orderSerial(p);
            case "/api/get_items.php" -> items(p);
            default -> null;
        };
        byte[] body = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private String register(Map<String, String> p) {
        if (empty(p.get("g_id")) || empty(p.get("d_regid"))) {
            return answer(false, false);
        }
        devices.put(key(p, "d_regid"), p);
        return answer(true, true);
    }

    private String setDevice(Map<String, String> p) {
        Map<String, String> device = devices.remove(key(p, "d_regid"));
        if (device == null) {
            return answer(true, false);
        }
        for (String field : List.of("tz_timezone", "d_country", "d_language")) {
            device.put(field, p.get(field));
        }
        device.put("d_regid", p.get("new_regid"));
        devices.put(key(device, "d_regid"), device);
        return answer(true, true);
    }

    private String markMessage(String qid, String status) {
        if (empty(qid)) {
            return answer(true, false);
        }
        messageStates.put(qid, status);
        return answer(true, Set.of("2", "4", "5").contains(status));
    }

    /** The JSON, then its MD5 in hex as a 32-character trailer. */
    private String messageTypes(String gameId) {
        String json = empty(gameId) ? answer(false, false)
                : "{\"errCode\":\"0\",\"result\":{\"return\":{\"success\":\"1\",\"types\":" + types.getOrDefault(gameId, List.of())
                        .stream().map(type -> "\"" + type + "\"").collect(Collectors.joining(",", "[", "]")) + "}}}";
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(json.getBytes(StandardCharsets.UTF_8));
            return json + String.format("%032x", new BigInteger(1, md5));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String orderSerial(Map<String, String> p) {
        boolean known = items.stream().anyMatch(item -> item[1].equals(p.get("g_id")) && item[2].equals(p.get("item_id")));
        if (empty(p.get("u_id")) || !known || Integer.parseInt(p.getOrDefault("amount", "0")) < 1) {
            return "{\"code\":\"1\"}";
        }
        return "{\"code\":\"0\",\"sn\":\"" + p.get("g_id") + "-" + serials.incrementAndGet() + "\"}";
    }

    private String items(Map<String, String> p) {
        return items.stream()
                .filter(item -> item[1].equals(p.get("g_id")) && item[3].equals(p.get("m_id")) && item[4].equals(p.get("p_name")))
                .map(item -> String.format("{\"item_id\":\"%s\",\"m_id\":\"%s\",\"p_name\":\"%s\",\"name\":\"%s\",\"price\":\"%s\"}",
                        item[2], item[3], item[4], item[5], item[6]))
                .collect(Collectors.joining(",", "[", "]"));
    }

    private static String answer(boolean ok, boolean success) {
        return ok ? "{\"errCode\":\"0\",\"result\":{\"return\":{\"success\":\"" + (success ? 1 : 0) + "\"}}}"
                : "{\"errCode\":\"1\"}";
    }

    private static String key(Map<String, String> p, String idField) {
        return p.get("g_id") + "|" + p.get(idField);
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        for (String pair : form == null || form.isEmpty() ? new String[0] : form.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }
}
