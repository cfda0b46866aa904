/*
 * Drives CatMode under Robolectric with two camera shadows. JpegCamera applies to every test and
 * makes the shutter deliver a real JPEG; BusyCamera is added to one test and makes opening fail.
 * startWithSurface fires the surface creation that opens the camera, so tests that need the camera
 * call it, while the volume-key test does without.
 */
package com.jalvetix.app.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.jalvetix.app.PhotoStorage;
import com.jalvetix.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CatModeTest.JpegCamera.class)
public class CatModeTest {

    /** The device's camera: hands real JPEG bytes to takePicture's callback. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            try {
                // Only the jpeg callback is called, synchronously, with the bytes from
                // TestSupport.jpeg(); the shutter and raw callbacks are ignored.
                jpeg.onPictureTaken(TestSupport.jpeg(), null);
            } catch (Exception e) {
                // The checked exception is wrapped because takePicture's signature declares none.
                throw new RuntimeException(e);
            }
        }
    }

    /** A camera that another app holds. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            // Throwing here lands in CameraSurfaceView.surfaceCreated's catch, which reports
            // through its listener.
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /** The surface appears as the window shows it. */
    static CatMode startWithSurface() {
        CatMode catMode = Robolectric.buildActivity(CatMode.class).setup().get();
        SurfaceHolder holder = catMode.cameraSurfaceView.getHolder();
        // Calling every registered callback reaches the view's own, which opens the camera and
        // starts the preview.
        for (SurfaceHolder.Callback callback : shadowOf(catMode.cameraSurfaceView).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(holder);
        return catMode;
    }

    @Test
    public void shutterSavesARotatedJpegFirstInTheGallery() throws Exception {
        CatMode catMode = startWithSurface();
        ((ViewGroup) catMode.findViewById(R.id.camera_preview).getParent()).getChildAt(1).performClick();
        // The click above treats the second child of the preview's parent as the shutter; flush
        // then waits for the save task the picture starts.
        TestSupport.flush();

        File photo = new File(PhotoStorage.all().get(0).filePath);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "jalvetix"), photo.getParentFile());
        assertTrue(photo.getName().matches("cat_\\d+\\.jpeg"));
        // The orientation is expected in the saved file's EXIF tag.
        assertEquals(ExifInterface.ORIENTATION_ROTATE_270,
                new ExifInterface(photo.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(photo.getAbsolutePath()));
        // After the save, the activity must be ready for another shot.
        assertTrue(!catMode.takingPicture);
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void aCameraThatCannotOpenToastsAndCloses() {
        CatMode catMode = startWithSurface();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.camera_error), ShadowToast.getTextOfLatestToast());
        assertTrue(catMode.isFinishing());
    }

    @Test
    public void aVolumeKeyOpensTheGallery() {
        CatMode catMode = Robolectric.buildActivity(CatMode.class).setup().get();
        // onKeyDown must claim the key by returning true, and must start ImageGrid.
        assertTrue(catMode.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        Intent started = shadowOf(catMode).getNextStartedActivity();
        assertEquals(ImageGrid.class.getName(), started.getComponent().getClassName());
    }
}
