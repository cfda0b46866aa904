/*
 * Shows one onboarding page whose layout resource id newInstance puts in the arguments and
 * onAttach reads back. For the second page's layout, the red_dot view slides diagonally back and
 * forth for as long as the view is shown.
 */
package com.jalvetix.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.jalvetix.app.App;
import com.jalvetix.app.R;

public class OnboardingFragment extends Fragment {
	public static final String KEY_TEXT_LAYOUT_RES_ID = "KEY_TEXT_LAYOUT_RES_ID";
	
	public static OnboardingFragment newInstance(int layoutResId) {
		OnboardingFragment f = new OnboardingFragment();
		Bundle b = new Bundle();
		b.putInt(KEY_TEXT_LAYOUT_RES_ID, layoutResId);
		f.setArguments(b);
		return f;
	}
	
	int layoutResId;
	@Override
	public void onAttach(Activity activity) {
		// Read before onCreateView inflates it; arguments are kept across recreation, so the id
		// survives the fragment being rebuilt.
		layoutResId = getArguments().getInt(KEY_TEXT_LAYOUT_RES_ID);
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(layoutResId, null);
		
		if (layoutResId == R.layout.onboarding_fragment_2) {
			// Moves from (-App.px(60), App.px(60)) to (App.px(60), -App.px(60)), lower left to
			// upper right, in 750 ms; REVERSE plays each repeat backward, and Integer.MAX_VALUE
			// repeats keep it going.
			TranslateAnimation t = new TranslateAnimation(-App.px(60), App.px(60), App.px(60), -App.px(60));
			t.setDuration(750);
			t.setRepeatMode(Animation.REVERSE);
			t.setRepeatCount(Integer.MAX_VALUE);
			View red_dot = v.findViewById(R.id.red_dot);
			red_dot.startAnimation(t);
		}
		
		return v;
	}
	
}
