package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/**
 * Stand-in endpoints for the HTTP library's own traffic (app.http, image.cache): under /http/,
 * "echo" answers what it got (method, query, content type, body), "multipart" the fields and
 * files of a multipart body, "image.png?w=&h=" a PNG of that size; anything else is a 404.
 */
public class HttpApi {

    public static void register(HttpServer server) {
        server.createContext("/http/", HttpApi::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            answer(exchange);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void answer(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (path.equals("/http/echo")) {
            JSONObject answer = new JSONObject();
            answer.put("method", exchange.getRequestMethod());
            answer.put("query", query == null ? "" : query);
            answer.put("contentType", contentType == null ? "" : contentType);
            answer.put("body", StubServer.readBody(exchange));
            StubServer.send(exchange, 200, answer.toString());
        } else if (path.equals("/http/multipart") && contentType != null && contentType.contains("boundary=")) {
            String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
            JSONObject fields = new JSONObject();
            JSONObject files = new JSONObject();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            for (String part : body.split(boundary)) {
                int end = part.indexOf("\r\n\r\n");
                if (end < 0) {
                    continue;
                }
                String head = part.substring(0, end);
                String value = part.substring(end + 4, part.length() - 2);
                String name = head.replaceAll("(?s).*?; name=\"([^\"]*)\".*", "$1");
                if (head.contains("filename=\"")) {
                    files.put(name, new JSONObject().put("filename", head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"))
                            .put("size", value.length()));
                } else {
                    fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
            StubServer.send(exchange, 200, new JSONObject().put("fields", fields).put("files", files).toString());
        } else if (path.equals("/http/image.png")) {
            JSONObject size = new JSONObject();
            for (String pair : (query == null ? "" : query).split("&")) {
                String[] kv = pair.split("=");
                size.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
            BufferedImage image = new BufferedImage(size.optInt("w", 16), size.optInt("h", 16), BufferedImage.TYPE_INT_RGB);
            image.setRGB(0, 0, 0xff6699);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            System.out.println("stub server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> 200");
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                png.writeTo(out);
            }
        } else {
            StubServer.send(exchange, 404, "{\"error\":\"not found\"}");
        }
    }
}
