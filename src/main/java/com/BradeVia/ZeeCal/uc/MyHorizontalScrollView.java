package com.BradeVia.ZeeCal.uc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.HorizontalScrollView;

/**
 * Root of the slide-menu screens: the menu and the page sit side by side in its one horizontal
 * child, and scrolling it shows the menu (scroll 0) or the page. Only the header button moves
 * it (Utils.ClickListenerForScrolling), so a finger swipe does not.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	/** Gives each child its size once the scroll view's own size is known. */
	public interface SizeCallback {
		/** Called first, when the layout is done. */
		void onGlobalLayout();

		/** Puts the width and height of child idx into dims[0] and dims[1]. */
		void getViewSize(int idx, int w, int h, int[] dims);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Adds the children into the horizontal container, sizes them when the first layout is done
	 * and scrolls so that child scrollToViewIdx is the one in view.
	 */
	public void initViews(View[] children, int scrollToViewIdx, SizeCallback sizeCallback) {
		ViewGroup parent = (ViewGroup) getChildAt(0);
		// invisible, not gone, so that they are measured before they are shown
		for (View child : children) {
			child.setVisibility(View.INVISIBLE);
			parent.addView(child);
		}
		getViewTreeObserver().addOnGlobalLayoutListener(
				new SizeChildren(children, scrollToViewIdx, sizeCallback));
	}

	private class SizeChildren implements OnGlobalLayoutListener {
		private final View[] children;
		private final int scrollToViewIdx;
		private final SizeCallback sizeCallback;

		SizeChildren(View[] children, int scrollToViewIdx, SizeCallback sizeCallback) {
			this.children = children;
			this.scrollToViewIdx = scrollToViewIdx;
			this.sizeCallback = sizeCallback;
		}

		@Override
		public void onGlobalLayout() {
			getViewTreeObserver().removeGlobalOnLayoutListener(this);
			sizeCallback.onGlobalLayout();

			int w = getMeasuredWidth();
			int h = getMeasuredHeight();
			int[] dims = new int[2];
			int scrollToX = 0;
			for (int i = 0; i < children.length; i++) {
				sizeCallback.getViewSize(i, w, h, dims);
				ViewGroup.LayoutParams params = children[i].getLayoutParams();
				params.width = dims[0];
				params.height = dims[1];
				children[i].setLayoutParams(params);
				children[i].setVisibility(View.VISIBLE);
				if (i < scrollToViewIdx)
					scrollToX += dims[0];
			}

			// after the new sizes are laid out
			final int x = scrollToX;
			post(new Runnable() {
				@Override
				public void run() {
					scrollTo(x, 0);
				}
			});
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
