/*
 * Runs a Runnable and swallows what it throws: NoClassDefFoundError always, NoSuchMethodError and
 * any other Throwable only outside debuggable builds, where they are rethrown wrapped in
 * RuntimeException.
 */
package app.info.safe;

import app.util.Logger;

public class SafeRunner {

    public static void runSafely(Runnable runnable, String reportKey, String errorMessage) {
        try {
            runnable.run();
        } catch (NoClassDefFoundError e) {
            //ignored
        } catch (NoSuchMethodError e) {
            if (Logger.isDebuggable()) {
                throw new RuntimeException(errorMessage, e);
            }
        } catch (Throwable e) {
            if (Logger.isDebuggable()) {
                throw new RuntimeException(e);
            }
        }
    }
}
