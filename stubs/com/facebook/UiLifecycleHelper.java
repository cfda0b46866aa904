/*
 * Stand-in for the Facebook Android SDK 3.x (the served 3.23.1 keeps LoginButton.sessionTracker
 * private, and Facebook's sign-in can't be had here). In-process only: a login grants what it asks.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {
    private final SessionTracker tracker;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        tracker = new SessionTracker(callback);
    }

    public void onCreate(Bundle savedInstanceState) {
        tracker.startTracking();
    }

    /**
     * Empty here; the SDK hands the result on to the active session.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        tracker.stopTracking();
    }
}
