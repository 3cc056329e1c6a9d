/*
 * Stores one process-wide Application for later Context lookups; only the first non-null value set
 * is kept, and getContext throws until one is set.
 */
package app.autopilot.config;

import android.app.Application;
import android.content.Context;

public final class AppContextHolder {

  private static volatile Application APPLICATION = null;


  public static Context getContext() {
    if (APPLICATION == null) {
      throw new RuntimeException("Please call AutopilotConfig.initialize() before use any function.");
    }
    return APPLICATION;
  }

  public static void setApplication(Application app) {
    if (APPLICATION != null) {
      return;
    }

    APPLICATION = app;
  }
}
