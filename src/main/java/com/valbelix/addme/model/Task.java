package com.valbelix.addme.model;

import org.json.JSONObject;

/**
 * A reward task's state, read from {"id": 11, "complete": false}. Ids: 11 photo, 13 bio, 14 tags.
 */
public class Task {
    public int taskId;
    public boolean taskComplete;

    public Task(JSONObject json) {
        taskId = json.optInt("id");
        taskComplete = json.optBoolean("complete");
    }
}
