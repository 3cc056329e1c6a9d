package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the rtot server: {@code /rtot/get} answers the tasks it keeps (by task name) for
 * the capacities asked for and keeps the last request's params; {@code /rtot/event} records the
 * events it receives.
 */
public class RtotApi {

    public static final Map<String, String> TASKS = new ConcurrentHashMap<>();

    public static final List<Map<String, String>> EVENTS = new CopyOnWriteArrayList<>();

    public static volatile Map<String, String> lastFetch;

    static {
        TASKS.put("RtotTestAlert", "{\"task\":\"RtotTestAlert\",\"test_id\":\"t1\",\"content\":{\"content_id\":\"c1\","
                + "\"title\":{\"text\":\"新品种上线\"},\"body\":{\"text\":\"金耳猪今天收益翻倍，快去农场看看吧！\"},"
                + "\"button1\":{\"text\":\"以后再说\"},\"button2\":{\"text\":\"知道了\"}}}");
    }

    public static void register(HttpServer server) {
        server.createContext("/rtot/get", RtotApi::get);
        server.createContext("/rtot/event", exchange -> {
            EVENTS.add(query(exchange));
            StubServer.send(exchange, 200, "{\"meta\":{\"code\":200}}");
        });
    }

    private static void get(HttpExchange exchange) throws IOException {
        try {
            JSONArray data = new JSONArray();
            lastFetch = query(exchange);
            String capacity = lastFetch.get("capacity");
            JSONArray names = capacity == null ? new JSONArray() : new JSONArray(capacity);
            for (int i = 0; i < names.length(); i++) {
                String task = TASKS.get(names.getString(i));
                if (task != null) {
                    data.put(new JSONObject(task));
                }
            }
            StubServer.send(exchange, 200, new JSONObject().put("meta", new JSONObject().put("code", 200)).put("data", data).toString());
        } catch (JSONException e) {
            StubServer.send(exchange, 400, "{\"meta\":{\"code\":400}}");
        }
    }

    static Map<String, String> query(HttpExchange exchange) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }
}
