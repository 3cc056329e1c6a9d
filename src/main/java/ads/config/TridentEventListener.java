package ads.config;

/**
 * Told when the ads config changes; does nothing unless a listener overrides it.
 */
public interface TridentEventListener {
    default void onConfigChanged() {
    }
}
