package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import app.http.SignedRequest;
import app.util.ConfigReader;
import app.util.AesUtil;

/**
 * Stand-in for the ads config server, which can't be had: at the app config's
 * "Servers"/"AdsConfig" path it checks the signed request (content, signature with the app key of
 * "libAdsConfig") and answers {"meta":{"code":200},"data":{"adsConfig":...}}, the config AES text
 * as the app's AesUtil reads it, with ETag and Last-Modified; 304 when the request names them.
 */
public class AdsConfigApi {

    static final String CONFIG = "{\"app\":{\"trident\":{\"totalEnabled\":true,\"requestSamplingRate\":0.5}},"
            + "\"splashAds\":{\"enabled\":true,\"timeout\":3000}}";
    static final String ETAG = "\"" + Integer.toHexString(CONFIG.hashCode()) + "\"";
    static final String LAST_MODIFIED;

    static {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        LAST_MODIFIED = format.format(new Date(1700000000000L));
    }

    public static void register(HttpServer server) {
        server.createContext("/goldeneye/adsconfig/v1/get", AdsConfigApi::handle);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String content = query.get("content");
        String key = SignedRequest.substituteKey(ConfigReader.getString("libAdsConfig", "AppKey"));
        if (content == null || !SignedRequest.hmacSha256Hex(content, key).equals(query.get("signature"))) {
            StubServer.send(exchange, 403, "{\"meta\":{\"code\":403}}");
            return;
        }
        if (ETAG.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))
                || LAST_MODIFIED.equals(exchange.getRequestHeaders().getFirst("If-Modified-Since"))) {
            StubServer.send(exchange, 304, "");
            return;
        }
        exchange.getResponseHeaders().set("ETag", ETAG);
        exchange.getResponseHeaders().set("Last-Modified", LAST_MODIFIED);
        try {
            StubServer.send(exchange, 200, new JSONObject().put("meta", new JSONObject().put("code", 200))
                    .put("data", new JSONObject().put("adsConfig", AesUtil.encryptBase64(CONFIG))).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
