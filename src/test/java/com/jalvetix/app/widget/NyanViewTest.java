/*
 * Checks NyanView's drawing on a 500-pixel-wide view: after setProgress(40) and 60 frames, the
 * rainbow's right edge and the cat's centre sit at 200, which is 40% of 500. After setProgress(0),
 * a single frame brings the rainbow's edge back to 0.
 */
package com.jalvetix.app.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NyanViewTest {

    @Test
    public void rainbowReachesTheProgressWithTheCatAtItsEndAndZeroResets() {
        NyanView nyan = new NyanView(RuntimeEnvironment.getApplication());
        nyan.layout(0, 0, 500, 100);
        Canvas canvas = new Canvas(Bitmap.createBitmap(500, 100, Bitmap.Config.ARGB_8888));
        nyan.setProgress(40);
        for (int frame = 0; frame < 60; frame++) nyan.draw(canvas);
        assertEquals(200, nyan.rogbiv.getBounds().right);
        assertEquals(200, nyan.nyan.getBounds().centerX());

        nyan.setProgress(0);
        nyan.draw(canvas);
        assertEquals(0, nyan.rogbiv.getBounds().right);
    }
}
