/*
 * Runs a four-page intro pager with a parallax background, a page indicator and a button that
 * opens CatMode with a slide animation. While the screen is resumed, a Handler moves to the next
 * page every 7.5 seconds, wrapping from the last page to the first. The first touch on the pager
 * stops this for good. Reflection swaps ViewPager's private mScroller for a FixedSpeedScroller so
 * that page moves animate in 1000 ms. The first touch also puts the original scroller back,
 * restoring normal swipe timing.
 */
package com.jalvetix.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.jalvetix.app.R;
import com.jalvetix.app.fragment.OnboardingFragment;
import com.jalvetix.app.widget.ParallaxOverlayView;
import com.jalvetix.app.widget.ViewPagerParallax;
import com.viewpagerindicator.CirclePageIndicator;

import java.lang.reflect.Field;

public class Onboarding extends FragmentActivity {
	ViewPagerParallax pager;
	CirclePageIndicator indicator;
	ParallaxOverlayView overlay;
	PagerAdapter adapter;

	/**
	 * Cleared on the first touch and never set back to true in this class, so the carousel stays
	 * off until the activity is recreated.
	 */
	boolean carouselPermitted = true;
	Handler handler;

	public static final long CAROUSEL_STEP_TIME = 7500;

	/**
	 * Holds the pager's original scroller while the fixed-speed one is in place, so
	 * bringBackOldScroller can restore it.
	 */
	Object oldScroller;
	FixedSpeedScroller fixedScroller;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.onboarding);

		pager = (ViewPagerParallax) findViewById(R.id.pager);
		adapter = new OnboardingAdapter(getSupportFragmentManager());
		pager.set_max_pages(adapter.getCount());
		pager.setBackgroundAsset(R.raw.parallax);
		pager.setAdapter(adapter);

		overlay = (ParallaxOverlayView) findViewById(R.id.overlay);
		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		// Page changes reach the overlay through the indicator, which also draws the dots.
		indicator.setOnPageChangeListener(overlay);

		findViewById(R.id.enter_cat_mode_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(Onboarding.this, CatMode.class));
				// Animate
				overridePendingTransition(R.anim.slide_down_in, R.anim.slide_down_out);
			}
		});

		handler = new Handler();

		setPagerScrollDuration(1000);

		pager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(carouselPermitted) banCarousel();
				// Returns false so the pager still handles the touch as a normal swipe.
				return false;
			}
		});
	}

	/**
	 * Schedules the next step; pauseCarousel removes it, so no step runs while the screen is
	 * paused.
	 */
	private void resumeCarousel() {
		if(carouselPermitted)
			handler.postDelayed(moveCarousel, CAROUSEL_STEP_TIME);
	}

	private void pauseCarousel() {
		handler.removeCallbacks(moveCarousel);
	}

	private void banCarousel() {
		handler.removeCallbacks(moveCarousel);
		carouselPermitted = false;
		bringBackOldScroller();
	}

	Runnable moveCarousel = new Runnable() {
		@Override
		public void run() {
			if(carouselPermitted) {
				int i = pager.getCurrentItem();
				// Wraps around, for example from page 3 back to 0; the 4 matches the adapter's
				// count.
				i = (i + 1) % 4;

				pager.setCurrentItem(i, true);
				// Each step schedules the next, forming a loop that stops once carouselPermitted
				// is false or the pending step is removed.
				handler.postDelayed(moveCarousel, CAROUSEL_STEP_TIME);
			}
		}
	};

	public static class OnboardingAdapter extends FragmentPagerAdapter {

		public static final int[] layoutIds = {
				R.layout.onboarding_fragment_1,
				R.layout.onboarding_fragment_2,
				R.layout.onboarding_fragment_3,
				R.layout.onboarding_fragment_4
		};

		public OnboardingAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// position indexes layoutIds, so it must stay below 4.
			return OnboardingFragment.newInstance(layoutIds[position]);
		}

		@Override
		public int getCount() {
			return 4;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		resumeCarousel();
	}

	@Override
	protected void onPause() {
		super.onPause();

		pauseCarousel();
	}

	public void bringBackOldScroller() {
		if(oldScroller != null) {
			try {
				// Failures are ignored, in which case the fixed-speed scroller stays in place.
				Field scroller = ViewPager.class.getDeclaredField("mScroller");
				scroller.setAccessible(true);
				fixedScroller = null;
				scroller.set(pager, oldScroller);
				oldScroller = null;
			} catch(NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) { }
		}
	}

	public void setPagerScrollDuration(final int duration) {
		try {
			// Only the first call swaps scrollers; later calls just change the duration.
			if(fixedScroller == null) {
				Field scroller = ViewPager.class.getDeclaredField("mScroller");
				scroller.setAccessible(true);
				fixedScroller = new FixedSpeedScroller(pager.getContext(), new AccelerateInterpolator());

				oldScroller = scroller.get(pager);
				scroller.set(pager, fixedScroller);
			}

			fixedScroller.setDuration(duration);
		} catch(NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) { }
	}


	public static class FixedSpeedScroller extends Scroller {
		private int mDuration = 1000;

		public FixedSpeedScroller(final Context context, final Interpolator interpolator) {
			super(context, interpolator);
		}

		public void setDuration(final int duration) {
			mDuration = duration;
		}

		/**
		 * Both overloads ignore any duration passed in and use mDuration instead.
		 */
		@Override
		public void startScroll(final int startX, final int startY, final int dx, final int dy, final int duration) {
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

		@Override
		public void startScroll(final int startX, final int startY, final int dx, final int dy) {
			super.startScroll(startX, startY, dx, dy, mDuration);
		}
	}
}
