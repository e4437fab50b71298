package com.valbelix.addme.api;

import org.json.JSONObject;

/**
 * success for code 0, notice for other codes that have a message, failed otherwise (1001, an
 * expired token, included).
 */
public interface Callback {
	void success(JSONObject json);
    void notice(JSONObject json, String message);
	void failed(Exception e);
}
