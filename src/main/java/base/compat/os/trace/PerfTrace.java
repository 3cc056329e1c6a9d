/*
 * Thin wrappers over Android system tracing; every begin must be matched by end on the same
 * thread.
 */
package base.compat.os.trace;

import android.os.Trace;

public class PerfTrace {

    public static void begin(String section) {
        Trace.beginSection(section);
    }

    public static void end() {
        Trace.endSection();
    }
}
