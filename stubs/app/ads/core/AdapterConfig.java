package app.ads.core;

import java.io.Serializable;

/**
 * Stand-in for the ad SDK's adapter config (not to be had here): what AdLoadChecker hands to the
 * frequency-cap provider.
 */
public class AdapterConfig implements Serializable {
}
