package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for com.facebook.GraphResponse (Facebook Android SDK 4.x): the JSON answer of a Graph
 * request, or null with the error that stood in its way.
 */
public class GraphResponse {

    private final JSONObject jsonObject;
    private final String error;

    GraphResponse(JSONObject jsonObject, String error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    @Override
    public String toString() {
        return "{Response: " + (jsonObject != null ? "graphObject: " + jsonObject : "error: " + error) + "}";
    }
}
