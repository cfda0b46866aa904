/*
 * Checks the onboarding screen's parallax in two parts. Scrolling the page indicator shrinks the
 * overlay logo's rect from max_w toward min_w, and scrolling the pager across its pages slides the
 * background's source rect from the image's left edge to its right edge. The indicator is driven
 * through onPageScrolled directly, and the pager is laid out and drawn onto a bitmap canvas by
 * hand.
 */
package com.jalvetix.app.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.jalvetix.app.R;
import com.jalvetix.app.activity.Onboarding;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ParallaxTest {

    @Test
    public void logoShrinksOnTheWayToPageOneOverAPictureThatScrollsAcrossThePages() {
        // Frames only as the clock moves: the red dot's animation repeats Integer.MAX_VALUE times.
        ShadowChoreographer.setPaused(true);
        Activity onboarding = Robolectric.buildActivity(Onboarding.class).setup().get();
        CirclePageIndicator indicator = onboarding.findViewById(R.id.indicator);
        ParallaxOverlayView overlay = onboarding.findViewById(R.id.overlay);
        indicator.onPageScrolled(0, 0.5f, 0);
        // Half a page past page 0, the right edge is three quarters of max_w; from page two on, it
        // rests at min_w.
        assertEquals(0.75f * overlay.max_w, overlay.rect.right, 0.01f);
        indicator.onPageScrolled(2, 0, 0);
        assertEquals(overlay.min_w, overlay.rect.right, 0.01f);

        ViewPagerParallax pager = onboarding.findViewById(R.id.pager);
        // At a width of 480, scrollTo(3 * 480) reaches the page at index 3, where the source rect
        // must end at the background's full width.
        pager.layout(0, 0, 480, 240);
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 240, Bitmap.Config.ARGB_8888));
        pager.draw(canvas);
        assertEquals(0, pager.src.left);
        pager.scrollTo(3 * 480, 0);
        pager.draw(canvas);
        assertEquals(pager.background.getWidth(), pager.src.right);
    }
}
