package com.ralrovik.ums.mix;

import android.view.animation.Animation;

/**
 * An AnimationListener with empty callbacks, so a caller overrides only the ones it needs.
 */
public abstract class BaseAnimationListener implements Animation.AnimationListener {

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
