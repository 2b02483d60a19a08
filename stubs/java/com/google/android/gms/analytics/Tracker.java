// Stand-in for Google Analytics' Tracker: each sent hit, with the tracker's own parameters (tracking id, screen
// name) added as the real tracker adds them, is kept in sentHits instead of going out.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Tracker {
    private final Map<String, String> params = new HashMap<>();
    /** The hits sent so far, oldest first. */
    public final List<Map<String, String>> sentHits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    Tracker(String trackingId) {
        params.put("&tid", trackingId);
    }

    public void setScreenName(String screenName) {
        params.put("&cd", screenName);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(params);
        sent.putAll(hit);
        sentHits.add(sent);
    }
}
