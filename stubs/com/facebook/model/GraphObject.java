/*
 * Stand-in for the Facebook Android SDK 3.x (the served 3.23.1 keeps LoginButton.sessionTracker
 * private, and Facebook's sign-in can't be had here). In-process only: a login grants what it asks.
 */
package com.facebook.model;

import org.json.JSONObject;

/**
 * A plain class here, built directly; in the SDK, GraphObject is an interface.
 */
public class GraphObject {
    private final JSONObject json;

    public GraphObject(JSONObject json) {
        this.json = json;
    }

    public JSONObject getInnerJSONObject() {
        return json;
    }
}
