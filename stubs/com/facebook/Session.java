/*
 * Stand-in for the Facebook Android SDK 3.x (the served 3.23.1 keeps LoginButton.sessionTracker
 * private, and Facebook's sign-in can't be had here). In-process only: a login grants what it asks.
 */
package com.facebook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class NewPermissionsRequest {
        final List<String> permissions;

        public NewPermissionsRequest(Fragment fragment, List<String> permissions) {
            this.permissions = permissions;
        }

        /**
         * Ignored here; the SDK keeps the request code for the login activity's result.
         */
        public NewPermissionsRequest setRequestCode(int requestCode) {
            return this;
        }
    }

    /** Callbacks of the started SessionTrackers: they hear every change of the active session. */
    static final Set<StatusCallback> tracking = new CopyOnWriteArraySet<StatusCallback>();

    private static volatile Session activeSession;

    private volatile SessionState state = SessionState.CREATED;
    private final List<String> permissions = new CopyOnWriteArrayList<String>();
    private String accessToken;
    private StatusCallback callback;

    /**
     * The Context is unused here; the SDK reads the application id from it.
     */
    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
    }

    public List<String> getPermissions() {
        return permissions;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void open(AccessToken token, StatusCallback callback) {
        accessToken = token.token;
        permissions.addAll(token.permissions);
        this.callback = callback;
        setState(SessionState.OPENED);
    }

    /**
     * Grants the permissions at once here, with no prompt; the SDK asks the user through its login
     * activity.
     */
    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        for (String permission : request.permissions) {
            if (!permissions.contains(permission)) permissions.add(permission);
        }
        setState(SessionState.OPENED_TOKEN_UPDATED);
    }

    public void closeAndClearTokenInformation() {
        accessToken = null;
        permissions.clear();
        setState(SessionState.CLOSED);
    }

    /** As the SDK does, callbacks hear of the change later, on the main thread. */
    private void setState(final SessionState newState) {
        state = newState;
        final Set<StatusCallback> callbacks = new LinkedHashSet<StatusCallback>();
        if (this == activeSession) callbacks.addAll(tracking);
        if (callback != null) callbacks.add(callback);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (StatusCallback statusCallback : callbacks) statusCallback.call(Session.this, newState, null);
            }
        });
    }
}
