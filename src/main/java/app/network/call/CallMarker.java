package app.network.call;

/**
 * Marker interface for call objects.
 */
public interface CallMarker {
}
