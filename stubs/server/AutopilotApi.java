package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the autopilot back end, which can't be had here: the config fetch
 * (/autopilot/v4/get, answering those of the topics kept in stubs/server/autopilot/topics.json that
 * the request names in "capacity" and "lan_topics"), the event
 * upload (/autopilot/v4/submit, keeping the events it receives), the country lookup
 * (/prod/country/) and the topics' resource files (/autopilot/files/NAME from
 * stubs/server/autopilot/). The requests come as the app signs them: a form whose "content" is
 * the JSON.
 */
public class AutopilotApi {

    static final File DIR = new File("stubs/server/autopilot");

    /** When set (-Dstub.autopilot409), the config fetch answers meta code 409 with a warning. */
    public static volatile boolean answer409 = Boolean.getBoolean("stub.autopilot409");
    /** The country the lookup answers (-Dstub.country); with none it answers meta code 404. */
    public static volatile String country = System.getProperty("stub.country", "CN");
    /** The number of country lookups answered. */
    public static volatile int countryLookups;
    /** Every event received, in order. */
    public static final List<JsonObject> events = new CopyOnWriteArrayList<>();
    /** The number of upload requests received. */
    public static volatile int submits;

    public static void register(HttpServer server) {
        server.createContext("/autopilot/v4/get", exchange -> {
            JsonObject asked = readContent(exchange);
            if (answer409) {
                StubServer.send(exchange, 200, "{\"meta\":{\"code\":409,\"error_message\":\"该配置已被新版本替换，请更新应用\"}}");
                return;
            }
            String base = "http://127.0.0.1:" + StubServer.PORT;
            String topics = new String(Files.readAllBytes(new File(DIR, "topics.json").toPath()), StandardCharsets.UTF_8)
                    .replace("{base}", base);
            JsonObject kept = JsonParser.parseString(topics).getAsJsonObject();
            JsonObject answered = new JsonObject();
            for (String list : new String[] {"capacity", "lan_topics"}) {
                JsonArray names = asked.getAsJsonArray(list);
                for (int i = 0; names != null && i < names.size(); i++) {
                    String name = names.get(i).getAsString();
                    if (kept.has(name)) {
                        answered.add(name, kept.get(name));
                    }
                }
            }
            JsonObject data = new JsonObject();
            data.add("topics", answered);
            data.addProperty("timestamp", System.currentTimeMillis());
            StubServer.send(exchange, 200, "{\"meta\":{\"code\":200},\"data\":" + data + "}");
        });
        server.createContext("/autopilot/v4/submit", exchange -> {
            JsonArray received = readContent(exchange).getAsJsonArray("events");
            for (int i = 0; received != null && i < received.size(); i++) {
                events.add(received.get(i).getAsJsonObject());
            }
            submits++;
            StubServer.send(exchange, 200, "{\"meta\":{\"code\":200}}");
        });
        server.createContext("/prod/country/", exchange -> {
            if (country.isEmpty()) {
                StubServer.send(exchange, 200, "{\"meta\":{\"code\":404,\"error_message\":\"unknown\"}}");
            } else {
                JsonObject data = new JsonObject();
                data.addProperty("country_code", country);
                StubServer.send(exchange, 200, "{\"meta\":{\"code\":200},\"data\":" + data + "}");
            }
            countryLookups++;
        });
        server.createContext("/autopilot/files/", exchange -> {
            File file = new File(DIR, new File(exchange.getRequestURI().getPath()).getName());
            if (!file.isFile()) {
                StubServer.send(exchange, 404, "");
                return;
            }
            byte[] bytes = Files.readAllBytes(file.toPath());
            System.out.println("stub server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> 200");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    /** The "content" JSON of a signed form request. */
    static JsonObject readContent(HttpExchange exchange) throws IOException {
        for (String pair : StubServer.readBody(exchange).split("&")) {
            if (pair.startsWith("content=")) {
                return JsonParser.parseString(decode(pair.substring("content=".length()))).getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    static String decode(String text) throws UnsupportedEncodingException {
        return URLDecoder.decode(text, "UTF-8");
    }
}
