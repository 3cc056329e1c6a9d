/*
 * Declares typed lookups that take a fallback value and keys.
 */
package ads.config;

public interface ConfigValues {
    int getInt(int fallback, String... keys);

    float getFloat(float fallback, String... keys);

    boolean getBoolean(boolean fallback, String... keys);

}
