/*
 * Reads one promotion from its JSON; a missing key leaves 0 or "".
 */
package com.valbelix.addme.model;

import org.json.JSONObject;

/**
 * The current promotion from /v1/activities/one; times are epoch seconds.
 */
public class Activity {
    public int id;
    public String title;
    public String imageUrl;
    public long startTime;
    public long endTime;

    public Activity(JSONObject json) {
        id = json.optInt("id");
        title = json.optString("title");
        imageUrl = json.optString("image_url");
        startTime = json.optLong("start_time");
        endTime = json.optLong("end_time");
    }
}
