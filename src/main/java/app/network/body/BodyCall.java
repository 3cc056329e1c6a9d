/*
 * Groups call types that carry raw response bodies, such as ResponseBodyCall, under CallMarker.
 */
package app.network.body;

import app.network.call.CallMarker;

public interface BodyCall extends CallMarker {
}
