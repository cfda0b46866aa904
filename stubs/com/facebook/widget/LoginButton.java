/*
 * Stand-in for the Facebook Android SDK 3.x (the served 3.23.1 keeps LoginButton.sessionTracker
 * private, and Facebook's sign-in can't be had here). In-process only: a login grants what it asks.
 */
package com.facebook.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.SessionTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** A click opens the active session (a new one when there is none) with the read permissions. */
public class LoginButton extends Button {
    private Session.StatusCallback sessionStatusCallback;
    private List<String> readPermissions = new ArrayList<String>();

    public final SessionTracker sessionTracker = new SessionTracker(new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            if (sessionStatusCallback != null) sessionStatusCallback.call(session, state, exception);
        }
    });

    public LoginButton(Context context) {
        super(context);
        // Every click opens the session again, even one already open; the SDK's button offers to
        // log out instead.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Session session = Session.getActiveSession();
                if (session == null || session.isClosed()) {
                    session = new Session(getContext());
                    Session.setActiveSession(session);
                }
                session.open(AccessToken.createFromExistingAccessToken(UUID.randomUUID().toString(), null, null,
                        null, readPermissions), sessionStatusCallback);
            }
        });
    }

    public void setSessionStatusCallback(Session.StatusCallback callback) {
        sessionStatusCallback = callback;
    }

    /**
     * Ignored here; the SDK starts its login from the given fragment.
     */
    public void setFragment(Fragment fragment) {
    }

    public void setReadPermissions(List<String> permissions) {
        readPermissions = permissions;
    }
}
