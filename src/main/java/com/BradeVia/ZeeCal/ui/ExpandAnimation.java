package com.BradeVia.ZeeCal.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * Opens or closes a view in a LinearLayout by moving its bottom margin: to 0 when it ends VISIBLE, to minus
 * its height otherwise. The end visibility is set when the animation ends.
 */
public class ExpandAnimation extends Animation {
	private View view;
	private LinearLayout.LayoutParams layoutParams;
	private int marginStart, marginEnd;
	private int endVisibility;
	private boolean ended = false;

	public ExpandAnimation(View view, int duration, int endVisibility) {
		setDuration(duration);
		this.view = view;
		this.endVisibility = endVisibility;
		layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
		marginStart = layoutParams.bottomMargin;
		marginEnd = endVisibility == View.VISIBLE ? 0 : -view.getHeight();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		if (interpolatedTime < 1.0f) {
			layoutParams.bottomMargin = marginStart + (int) ((marginEnd - marginStart) * interpolatedTime);
			view.requestLayout();
		} else if (!ended) {
			layoutParams.bottomMargin = marginEnd;
			view.setVisibility(endVisibility);
			view.requestLayout();
			ended = true;
		}
	}
}
