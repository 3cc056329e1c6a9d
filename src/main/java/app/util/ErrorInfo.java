/*
 * Value object for an error: a status code, a message and optional extras, with a readable
 * toString.
 */
package app.util;

import java.util.Map;

public class ErrorInfo {

    private int code;

    private String message;

    /**
     * Null when the two-argument constructor is used.
     */
    private Map<String, Object> extras;

    public ErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public ErrorInfo(int code, String message, Map<String, Object> extras) {
        this.code = code;
        this.message = message;
        this.extras = extras;
    }

    public int getStatusCode() {
        return code;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public String getMessage() {
        return message;
    }

    public String toString() {
        // Example: code 5, message bad and extras {k=v} give ErrorCode:[5] ErrorMessage:[bad]
        // Key:[k]--->[v]. Entries follow the map's iteration order, and null values print as null.
        StringBuilder builder = new StringBuilder();
        builder.append(String.format("ErrorCode:[%s] ErrorMessage:[%s]", this.code, this.message));
        if (this.extras != null && !this.extras.isEmpty()) {
            for (Map.Entry<String, Object> entry : this.extras.entrySet()) {
                builder.append("  ").append("Key:[").append(entry.getKey()).append("]--->[").append(entry.getValue() == null ? "null" : entry.getValue()).append("]");
            }
        }
        return builder.toString();
    }
}
