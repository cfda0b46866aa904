/*
 * Runs ImageGrid's Facebook path end to end: the button opens a session and asks for publish
 * permission, the share button uploads through UploadService, and a new gallery checks the session
 * it finds. Each step waits on the main looper or on waitFor, since session callbacks and uploads
 * finish later.
 */
package com.jalvetix.app.activity;

import android.os.Looper;

import com.facebook.Session;
import com.jalvetix.app.PhotoStorage;
import com.jalvetix.app.R;
import com.jalvetix.app.widget.ServiceButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void facebookButtonConnectsAsksToPublishAndShares() throws Exception {
        String path = TestSupport.savePhoto();
        ImageGrid grid = Robolectric.buildActivity(ImageGrid.class).setup().get();
        assertFalse(grid.facebook.hasPermissions(Arrays.asList("email")));

        ServiceButton button = grid.findViewById(R.id.fb_button);
        button.performClick();
        // Session callbacks were posted to the main thread; idle runs them before the button state
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(button.enabled);
        assertTrue(grid.enabledServices.contains("facebook"));
        assertTrue(grid.facebook.hasPermissions(Arrays.asList("email", "publish_actions")));

        grid.shareButton.performClick();
        final PhotoStorage.Photo photo = PhotoStorage.getInstance().get(path);
        // The upload runs in an AsyncTask, so the test polls until the photo reports it was
        // shared.
        TestSupport.waitFor(() -> photo.wasShared());
        assertTrue(photo.results.get("facebook").matches("https://www.facebook.com/photo.php\\?fbid=\\d+"));
    }

    @Test
    public void galleryStartChecksTheSessionPermissions() throws Exception {
        ImageGrid grid = Robolectric.buildActivity(ImageGrid.class).setup().get();
        grid.findViewById(R.id.fb_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final Session first = Session.getActiveSession();

        ImageGrid again = Robolectric.buildActivity(ImageGrid.class).setup().get();
        // The new gallery replaces the active session; polling ends once it differs from the
        // first, which must then be closed.
        TestSupport.waitFor(() -> Session.getActiveSession() != first);
        assertTrue(first.isClosed());
        assertTrue(again.facebook.hasPermissions(Arrays.asList("email", "publish_actions")));
    }
}
