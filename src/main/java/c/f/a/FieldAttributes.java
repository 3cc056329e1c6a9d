/*
 * Keeps none of the field it is built from, so an instance tells nothing beyond having been made
 * from a non-null field.
 */
package c.f.a;

import java.lang.reflect.Field;

public final class FieldAttributes {
    /**
     * Only checks that the field is not null; no state is kept.
     */
    public FieldAttributes(Field field) {
        com.google.gson.internal.$Gson$Preconditions.checkNotNull(field);
    }
}
