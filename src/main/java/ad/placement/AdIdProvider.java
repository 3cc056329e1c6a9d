/*
 * Exposes an integer identifier through a single instance method, getId.
 */
package ad.placement;

public class AdIdProvider {
    public int getId() {
        throw null;
    }
}
