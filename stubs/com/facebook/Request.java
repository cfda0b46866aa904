/*
 * Stand-in for the Facebook Android SDK 3.x (the served 3.23.1 keeps LoginButton.sessionTracker
 * private, and Facebook's sign-in can't be had here). In-process only: a login grants what it asks.
 */
package com.facebook;

import com.facebook.model.GraphObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;

public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    private static final AtomicLong photoIds = new AtomicLong(1000);

    private final Session session;
    private final String graphPath;
    private final File photo;

    private Request(Session session, String graphPath, File photo) {
        this.session = session;
        this.graphPath = graphPath;
        this.photo = photo;
    }

    /**
     * The callback is dropped here, so executeAndWait never calls it; the SDK runs a request's
     * callback when the request completes.
     */
    public static Request newGraphPathRequest(Session session, String graphPath, Callback callback) {
        return new Request(session, graphPath, null);
    }

    public static Request newUploadPhotoRequest(Session session, File file, Callback callback) {
        return new Request(session, "me/photos", file);
    }

    /** Answers from the session: its granted permissions, or the id of a posted photo. */
    public Response executeAndWait() {
        try {
            if (session == null || !session.isOpened()) return new Response(null);
            JSONObject reply = new JSONObject();
            if (photo != null) {
                if (!photo.canRead() || !session.getPermissions().contains("publish_actions")) return new Response(null);
                reply.put("id", String.valueOf(photoIds.incrementAndGet()));
            } else if ("/me/permissions".equals(graphPath)) {
                JSONObject granted = new JSONObject();
                for (String permission : session.getPermissions()) granted.put(permission, 1);
                reply.put("data", new JSONArray().put(granted));
            }
            return new Response(new GraphObject(reply));
        } catch (Exception e) {
            return new Response(null);
        }
    }
}
