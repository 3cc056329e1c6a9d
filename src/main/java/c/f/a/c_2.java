package c.f.a;

import java.lang.reflect.Field;

public final class c_2 {
    /**
     * Only passes the field to c.f.a.z.a_2.a; no state is kept.
     */
    public c_2(Field field) {
        com.google.gson.internal.$Gson$Preconditions.checkNotNull(field);
    }
}
