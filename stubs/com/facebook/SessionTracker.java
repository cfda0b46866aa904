/*
 * Stand-in for the Facebook Android SDK 3.x (the served 3.23.1 keeps LoginButton.sessionTracker
 * private, and Facebook's sign-in can't be had here). In-process only: a login grants what it asks.
 */
package com.facebook;

/** Hands every change of the active session to its callback once started. */
public class SessionTracker {
    private final Session.StatusCallback callback;

    public SessionTracker(Session.StatusCallback callback) {
        this.callback = callback;
    }

    public void startTracking() {
        Session.tracking.add(callback);
    }

    public void stopTracking() {
        Session.tracking.remove(callback);
    }
}
