/*
 * A one-method callback interface that SdkConfigReader calls on every change.
 */
package ads.config;

/**
 * Told when the ads config changes; does nothing unless a listener overrides it.
 */
public interface ConfigChangeListener {
    default void onConfigChanged() {
    }
}
