/*
 * Checks the Onboarding carousel and the cat mode button with the Choreographer paused, moving the
 * main looper's clock by hand. The carousel is expected to advance one page per
 * CAROUSEL_STEP_TIME, wrap after the fourth page and stop once the pager is touched.
 */
package com.jalvetix.app.activity;

import android.os.Looper;
import android.view.MotionEvent;

import com.jalvetix.app.R;
import com.jalvetix.app.widget.RedDotView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    @Before
    public void setUp() {
        // Frames only as the clock moves: the red dot's animation repeats Integer.MAX_VALUE times.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void carouselAdvancesEveryStepWrapsAndStopsAfterATouch() {
        Onboarding onboarding = Robolectric.buildActivity(Onboarding.class).setup().get();
        assertTrue(onboarding.fixedScroller != null);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Five steps from page 0 give 1, 2, 3, then 0 and 1 again, so the carousel wraps after
        // four pages.
        for (int page : new int[] {1, 2, 3, 0, 1}) {
            looper.idleFor(Duration.ofMillis(Onboarding.CAROUSEL_STEP_TIME));
            assertEquals(page, onboarding.pager.getCurrentItem());
        }
        assertTrue(onboarding.findViewById(R.id.red_dot) instanceof RedDotView);
        onboarding.pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A touch clears fixedScroller, which the test takes as the sign that auto-advance has
        // stopped.
        assertNull(onboarding.fixedScroller);
        looper.idleFor(Duration.ofMillis(3 * Onboarding.CAROUSEL_STEP_TIME));
        // Three more steps pass and the page is still 1.
        assertEquals(1, onboarding.pager.getCurrentItem());
    }

    @Test
    public void catModeButtonOpensCatModeSlidingDown() {
        Onboarding onboarding = Robolectric.buildActivity(Onboarding.class).setup().get();
        onboarding.findViewById(R.id.enter_cat_mode_button).performClick();
        ShadowActivity shadow = shadowOf(onboarding);
        assertEquals(CatMode.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // The slide_down animations must be set as the pending transition right after CatMode
        // starts.
        assertEquals(R.anim.slide_down_in, shadow.getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.slide_down_out, shadow.getPendingTransitionExitAnimationResourceId());
    }
}
