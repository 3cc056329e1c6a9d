package com.google.firebase.perf.metrics;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a Firebase Performance trace (not to be had here): keeps its name, attributes and
 * start/stop times.
 */
public class Trace {

    public final String name;
    public final Map<String, String> attributes = new HashMap<>();
    public long startTime = -1;
    public long stopTime = -1;

    public Trace(String name) {
        this.name = name;
    }

    public void putAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public void start() {
        startTime = SystemClock.elapsedRealtime();
    }

    public void stop() {
        stopTime = SystemClock.elapsedRealtime();
    }
}
