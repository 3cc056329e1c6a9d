/*
 * Serialises a payload with JsonElement.toString; a null payload becomes the text null.
 */
package app.trident.telemetry;

import com.google.gson.JsonElement;

/**
 * Event payloads as text.
 */
public class PayloadCodec {

    public static String stringify(JsonElement payload) {
        return String.valueOf(payload);
    }
}
