package com.BradeVia.ZeeCal.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.BradeVia.ZeeCal.adapter.WheelViewAdapter;
import com.BradeVia.ZeeCal.interfaces.scrollingDone;

/**
 * Vertical picker wheel: the current item sits in the centre band with its neighbours above and
 * below. A vertical drag moves the items; on release the wheel snaps to the nearest item and
 * reports it to the scrollingDone listener under the wheel's tag. Setting the item from code
 * reports nothing.
 */
public class WheelView extends View {

	/** Items shown at once: the current one and two on each side. */
	private static final int VISIBLE_ITEMS = 5;
	/** Item height used when the item layout measures to nothing. */
	private static final int MIN_ITEM_HEIGHT_DP = 36;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private boolean isCyclic = false;
	private int tag;
	private scrollingDone listener;

	/** Parent the adapter inflates items for; the items are drawn, never attached. */
	private LinearLayout itemsLayout;
	/** Item views reused per row, the centre row at VISIBLE_ITEMS / 2 + 1. */
	private View[] rows = new View[VISIBLE_ITEMS + 2];
	private int itemHeight = 0;

	/** Pixels the items are dragged down (positive) or up (negative) from the current item. */
	private int scrollingOffset = 0;
	private boolean isScrollingPerformed = false;
	private float startY;
	private int touchSlop;

	private Paint bandPaint, linePaint;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		bandPaint = new Paint();
		bandPaint.setColor(0x333366CC);
		linePaint = new Paint();
		linePaint.setColor(0xFF3366CC);
		linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	public void setListner(int tag, scrollingDone listener) {
		this.tag = tag;
		this.listener = listener;
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		rows = new View[VISIBLE_ITEMS + 2];
		itemHeight = 0;
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	/**
	 * Shows the item at index without telling the listener. A cyclic wheel wraps the index; a
	 * plain one ignores an index outside its items.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0)
			return;
		if (index < 0 || index >= count) {
			if (!isCyclic)
				return;
			index = wrap(index, count);
		}
		currentItem = index;
		scrollingOffset = 0;
		invalidate();
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private static int wrap(int index, int count) {
		return ((index % count) + count) % count;
	}

	/**
	 * Index of the item at the given distance from the current one, or -1 where a plain wheel
	 * has none.
	 */
	private int itemAt(int distance) {
		int count = getItemsCount();
		int index = currentItem + distance;
		if (isCyclic)
			return wrap(index, count);
		return index >= 0 && index < count ? index : -1;
	}

	private View rowView(int row, int index) {
		View view = viewAdapter.getItem(index, rows[row], itemsLayout);
		rows[row] = view;
		return view;
	}

	private int getItemHeight(int width) {
		if (itemHeight == 0 && getItemsCount() > 0) {
			View view = rowView(rows.length / 2, currentItem);
			// the item layout's own height when it gives one, else what its content needs
			ViewGroup.LayoutParams params = view.getLayoutParams();
			view.measure(width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					params != null && params.height > 0 ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
							: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			itemHeight = view.getMeasuredHeight();
			if (itemHeight <= 0)
				itemHeight = (int) (MIN_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
		}
		return itemHeight;
	}

	private int getItemHeight() {
		return getItemHeight(getWidth() - getPaddingLeft() - getPaddingRight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (widthMode != MeasureSpec.EXACTLY) {
			// wrap_content: as wide as the widest of the items around the current one
			int widest = 0;
			for (int d = -VISIBLE_ITEMS / 2; d <= VISIBLE_ITEMS / 2 && getItemsCount() > 0; d++) {
				int index = itemAt(d);
				if (index < 0)
					continue;
				View view = rowView(rows.length / 2 + d, index);
				view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				widest = Math.max(widest, view.getMeasuredWidth());
			}
			widest = Math.max(widest + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth());
			width = widthMode == MeasureSpec.AT_MOST ? Math.min(widest, width) : widest;
		}
		itemHeight = 0;
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			int wanted = getItemHeight(width - getPaddingLeft() - getPaddingRight()) * VISIBLE_ITEMS
					+ getPaddingTop() + getPaddingBottom();
			wanted = Math.max(wanted, getSuggestedMinimumHeight());
			height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(wanted, height) : wanted;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		if (getItemsCount() == 0 || width <= 0)
			return;
		int h = getItemHeight();
		int centreTop = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - h) / 2;

		// The item nearest the centre while dragging, and what is left of the drag past it
		int shift = Math.round((float) scrollingOffset / h);
		int rest = scrollingOffset - shift * h;
		int centreRow = rows.length / 2;
		for (int row = 0; row < rows.length; row++) {
			int index = itemAt(row - centreRow - shift);
			if (index < 0)
				continue;
			View view = rowView(row, index);
			view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			view.layout(0, 0, width, h);
			preDraw(view);
			canvas.save();
			// as a parent draws a child: moved to its place, less its own scroll
			canvas.translate(getPaddingLeft() - view.getScrollX(),
					centreTop + (row - centreRow) * h + rest - view.getScrollY());
			view.draw(canvas);
			canvas.restore();
		}

		// centre band marking the picked item
		canvas.drawRect(0, centreTop, getWidth(), centreTop + h, bandPaint);
		canvas.drawLine(0, centreTop, getWidth(), centreTop, linePaint);
		canvas.drawLine(0, centreTop + h, getWidth(), centreTop + h, linePaint);
	}

	/**
	 * The items are in no window, so the pre-draw pass a window runs (which, for one, centres a
	 * single-line TextView's text) is run here on each of their views.
	 */
	private static void preDraw(View view) {
		view.getViewTreeObserver().dispatchOnPreDraw();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				preDraw(((ViewGroup) view).getChildAt(i));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0)
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = event.getY();
			isScrollingPerformed = false;
			// keep an enclosing scroll view from taking the drag
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			// past the touch slop the items follow the finger from where it went down
			if (!isScrollingPerformed && Math.abs(event.getY() - startY) > touchSlop)
				isScrollingPerformed = true;
			if (isScrollingPerformed)
				dragTo(Math.round(event.getY() - startY));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isScrollingPerformed)
				finishScrolling();
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void dragTo(int offset) {
		scrollingOffset = offset;
		if (!isCyclic) {
			// a plain wheel stops at its first and last items
			int h = getItemHeight();
			scrollingOffset = Math.min(scrollingOffset, currentItem * h);
			scrollingOffset = Math.max(scrollingOffset, -(getItemsCount() - 1 - currentItem) * h);
		}
		invalidate();
	}

	/** Snaps to the item nearest the centre and reports it once. */
	private void finishScrolling() {
		isScrollingPerformed = false;
		int shift = Math.round((float) scrollingOffset / getItemHeight());
		currentItem = itemAt(-shift);
		scrollingOffset = 0;
		invalidate();
		if (listener != null)
			listener.OnScrollingDone(tag, currentItem);
	}
}
