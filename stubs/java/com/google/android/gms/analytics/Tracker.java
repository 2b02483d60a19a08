// Stand-in for Google Analytics' Tracker: each sent hit, with the tracker's own parameters (tracking id, screen
// name) added as the real tracker adds them, is logged instead of going out.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class Tracker {
    private final Map<String, String> params = new HashMap<>();

    Tracker(String trackingId) {
        params.put("&tid", trackingId);
    }

    public void setScreenName(String screenName) {
        params.put("&cd", screenName);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(params);
        sent.putAll(hit);
        Log.d("Tracker", "hit " + sent);
    }
}
