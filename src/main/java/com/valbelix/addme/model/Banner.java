package com.valbelix.addme.model;

import org.json.JSONObject;

/**
 * The current banner from /v1/activities/one. url is a web address or an app route (see RouterUtil).
 */
public class Banner {
    public int id;
    public String title;
    public String imageUrl;
    public String url;

    public Banner(JSONObject json) {
        id = json.optInt("id");
        title = json.optString("title");
        imageUrl = json.optString("image_url");
        url = json.optString("url");
    }
}
