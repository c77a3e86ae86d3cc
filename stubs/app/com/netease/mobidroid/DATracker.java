// Stand-in for the DATracker analytics SDK: counts the events the app tracks and writes them to the log.
package com.netease.mobidroid;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class DATracker {
    private static final DATracker instance = new DATracker();
    private final Map<String, Integer> events = new LinkedHashMap<>();
    private int activeScreens;

    public static DATracker getInstance() {
        return instance;
    }

    public synchronized void trackEvent(String event) {
        Integer count = events.get(event);
        events.put(event, count == null ? 1 : count + 1);
        Log.i("DATracker", event);
    }

    public synchronized void resume() {
        activeScreens++;
    }

    public synchronized void close() {
        if (activeScreens > 0) activeScreens--;
    }
}
