// Stand-in for Google Analytics' Tracker: keeps every hit it is sent (with the tracking id "&tid"
// and the current screen name "&cd"), readable through getSentHits(); nothing leaves the device.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final String trackingId;
    private final List<Map<String, String>> sentHits = new ArrayList<>();
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("&tid", trackingId);
        if (screenName != null) hit.put("&cd", screenName);
        sentHits.add(hit);
    }

    public List<Map<String, String>> getSentHits() {
        return sentHits;
    }
}
