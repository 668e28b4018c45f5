package com.garlanex.app.util.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

/**
 * View animations: moves, fades and animations from resources.
 */
public class AnimationUtil {

	/**
	 * Moves the view by the given offsets; returns null, and starts nothing, for a null view.
	 */
	public static Animation translate(View view, float fromX, float toX, float fromY, float toY, long duration,
			Animation.AnimationListener listener) {
		if (view == null) {
			return null;
		}
		TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
		animation.setDuration(duration);
		if (listener != null) {
			animation.setAnimationListener(listener);
		}
		view.startAnimation(animation);
		return animation;
	}

	public static void startAnimation(View view, int animResId) {
		view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), animResId));
	}

	public static void playAnim(View view, int animResId) {
		startAnimation(view, animResId);
	}

	/**
	 * Shows the view and fades it in from its current alpha.
	 */
	public static Animator fadeIn(View view, long duration) {
		view.setVisibility(View.VISIBLE);
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", view.getAlpha(), 1f);
		animator.setDuration(duration);
		animator.start();
		return animator;
	}

	/**
	 * Fades the view out and hides it at the end, unless the fade was cancelled.
	 */
	public static Animator fadeOut(final View view, long duration) {
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", view.getAlpha(), 0f);
		animator.setDuration(duration);
		animator.addListener(new AnimatorListenerAdapter() {
			private boolean cancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!cancelled) {
					view.setVisibility(View.GONE);
				}
			}
		});
		animator.start();
		return animator;
	}

	/**
	 * Slides the view horizontally to the given translation.
	 */
	public static Animator moveView(View view, float translationX, long duration, Animator.AnimatorListener listener) {
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", view.getTranslationX(), translationX);
		animator.setDuration(duration);
		if (listener != null) {
			animator.addListener(listener);
		}
		animator.start();
		return animator;
	}
}
