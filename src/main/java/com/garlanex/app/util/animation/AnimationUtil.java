/*
 * Starts view animations, either loaded from animation resources (optionally with a listener) or
 * built in code as a vertical ObjectAnimator on translationY. AnimationEndListener leaves all
 * three callbacks empty, so a subclass overrides only the one it needs.
 */
package com.garlanex.app.util.animation;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * View animations used by the editor panels.
 */
public class AnimationUtil {

	/**
	 * A listener that only needs the end; override onAnimationEnd.
	 */
	public static class AnimationEndListener implements Animation.AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	public static void startAnimation(View view, int animResId) {
		view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), animResId));
	}

	public static void startAnimationWithListener(View view, int animResId, Animation.AnimationListener listener) {
		Animation animation = AnimationUtils.loadAnimation(view.getContext(), animResId);
		animation.setAnimationListener(listener);
		view.startAnimation(animation);
	}

	/**
	 * Slides the view vertically to the given translation.
	 */
	public static void translate(View view, float translationY, long duration) {
		// Starting from the current translationY instead of zero lets a slide continue from
		// wherever an earlier one left the view, e.g. from 40 down to 0.
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", view.getTranslationY(), translationY);
		animator.setDuration(duration);
		animator.start();
	}
}
