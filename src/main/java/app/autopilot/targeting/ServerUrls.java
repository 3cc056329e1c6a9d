package app.autopilot.targeting;

import java.net.URI;

import app.util.ConfigReader;

/**
 * The autopilot server's base URL: the server of the "Servers"/"Autopilot" address in the app
 * config. Callers append the endpoints (/autopilot/v4/..., /prod/country/).
 */
public class ServerUrls {

    public static String getBaseUrl() {
        URI address = URI.create(ConfigReader.getString("Servers", "Autopilot"));
        // The raw authority keeps the port and any user info in their encoded form.
        return address.getScheme() + "://" + address.getRawAuthority();
    }
}
