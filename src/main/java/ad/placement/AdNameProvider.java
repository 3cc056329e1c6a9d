/*
 * Exposes a String name through a single instance method, getName.
 */
package ad.placement;

public class AdNameProvider {

    public String getName() {
        throw null;
    }

}
