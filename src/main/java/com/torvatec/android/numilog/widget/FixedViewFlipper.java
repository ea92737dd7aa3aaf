package com.torvatec.android.numilog.widget;

import android.content.Context;
import android.view.animation.Animation;
import android.widget.ViewFlipper;

/**
 * ViewFlipper that tells its layout animation listener of each flip before the next child comes
 * in, so the listener can fill that child first.
 */
public class FixedViewFlipper extends ViewFlipper {

	public FixedViewFlipper(Context context) {
		super(context);
	}

	@Override
	public void showNext() {
		Animation.AnimationListener listener = getLayoutAnimationListener();
		if (listener != null) {
			// The listener gets the in-animation before the flip, while the next child is not yet
			// shown.
			listener.onAnimationStart(getInAnimation());
		}
		super.showNext();
	}
}
