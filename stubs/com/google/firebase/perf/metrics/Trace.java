package com.google.firebase.perf.metrics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a Firebase Performance trace: keeps its name, attributes and start/stop times.
 */
public class Trace {

    public final String name;
    public final Map<String, String> attributes = new HashMap<>();
    public long startMillis;
    public long stopMillis;

    public Trace(String name) {
        this.name = name;
    }

    /**
     * No limit on attribute count or length, unlike Firebase.
     */
    public void putAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public void start() {
        startMillis = System.currentTimeMillis();
    }

    public void stop() {
        stopMillis = System.currentTimeMillis();
    }
}
