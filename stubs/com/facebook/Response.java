/*
 * Stand-in for the Facebook Android SDK 3.x (the served 3.23.1 keeps LoginButton.sessionTracker
 * private, and Facebook's sign-in can't be had here). In-process only: a login grants what it asks.
 */
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {
    private final GraphObject graphObject;

    Response(GraphObject graphObject) {
        this.graphObject = graphObject;
    }

    /** Null when the request failed. */
    public GraphObject getGraphObject() {
        return graphObject;
    }
}
