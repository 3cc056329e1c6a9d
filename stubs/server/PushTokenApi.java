package server;

import com.sun.net.httpserver.HttpServer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the push token server: {@code /token} records the token (and the other query
 * params) each upload carries.
 */
public class PushTokenApi {

    public static final List<Map<String, String>> UPLOADS = new CopyOnWriteArrayList<>();

    public static void register(HttpServer server) {
        server.createContext("/token", exchange -> {
            UPLOADS.add(RtotApi.query(exchange));
            StubServer.send(exchange, 200, "{\"meta\":{\"code\":200}}");
        });
    }
}
