/*
 * Forwards a refresh to ConfigReader, so later config reads start afresh.
 */
package lib.app.framework.config;

import app.util.ConfigReader;

/**
 * The app config, asked for again: the next read takes it afresh.
 */
public class RequestConfig {

    public static void refresh() {
        ConfigReader.refresh();
    }
}
