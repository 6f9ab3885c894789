/*
 * fadeOut runs one alpha animation from opaque to clear and hides the view from the animation's
 * end callback. The animation only changes how the view is drawn while it runs, not the view's own
 * alpha.
 */
package com.garrofen.acscan.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class AnimationController {

	/** Fades the view out over duration ms after delay ms, then hides it. */
	public void fadeOut(final View view, long duration, long delay) {
		AlphaAnimation animation = new AlphaAnimation(1f, 0f);
		animation.setDuration(duration);
		animation.setStartOffset(delay);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation a) {
			}

			@Override
			public void onAnimationRepeat(Animation a) {
			}

			@Override
			public void onAnimationEnd(Animation a) {
				// Without this, the view would be drawn fully opaque again once the animation
				// ends, since fill-after isn't set.
				view.setVisibility(View.GONE);
			}
		});
		view.startAnimation(animation);
	}
}
