/*
 * An AdapterView that creates one child per adapter item during measure and places them side by
 * side, shifted left by offset. A GestureDetector fed from dispatchTouchEvent changes offset while
 * dragging and sets scrolling. onInterceptTouchEvent and onTouchEvent read scrolling to tell a
 * drag from a tap. Adapter changes clear all children, so the next measure builds them again.
 */
package com.solvetra.o2o.business.uictrl;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * List laid out left to right, for a short menu row. It builds a view for every item, scrolls
 * sideways by dragging and reports a tapped item to the item click listener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	/** 向左滚动的距离 */
	private int offset;
	private final GestureDetector detector;
	/** 本次触摸是否在拖动 */
	private boolean scrolling;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Removing the children makes onMeasure rebuild them, since it only adds views when
			// there are none.
			removeAllViewsInLayout();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Each new touch counts as a tap until onScroll marks it as a drag.
				scrolling = false;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				scrolling = true;
				// distanceX is the previous x minus the current x, so dragging left gives positive
				// values and grows offset.
				scrollItems((int) distanceX);
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// A new adapter starts unscrolled.
		offset = 0;
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private void scrollItems(int dx) {
		// Adding offset undoes the shift from onLayout, so this is the full content width.
		// Example: three 100 px items in a 250 px view give 300, so offset is held to 0..50.
		int width = getChildCount() > 0 ? getChildAt(getChildCount() - 1).getRight() + offset : 0;
		// When the content is narrower than the view, width - getWidth() is negative and Math.max
		// keeps offset at 0.
		offset = Math.max(0, Math.min(offset + dx, width - getWidth()));
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Every item's getView is called with a null convertView, and all items are built at once.
		if (adapter != null && getChildCount() == 0) {
			for (int i = 0; i < adapter.getCount(); i++) {
				View child = adapter.getView(i, null, this);
				LayoutParams lp = child.getLayoutParams();
				if (lp == null) {
					// Items without their own params take their content width and the full height.
					lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, lp, true);
			}
		}
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// An UNSPECIFIED width lets each item take its natural width. The view's height is
			// that of the tallest item, resolved against the parent's spec.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The first child starts offset pixels left of the view's edge.
		int x = -offset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every event, including those an item consumes, so a drag over a
		// clickable item still scrolls.
		detector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/** A drag is taken from the items, so it scrolls even when it starts on a clickable one. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return scrolling;
	}

	/** A tap that no item handled itself is an item click. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Hit testing uses x only, since every child starts at the top.
		if (event.getAction() == MotionEvent.ACTION_UP && !scrolling) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (event.getX() >= child.getLeft() && event.getX() < child.getRight()) {
					performItemClick(child, i, adapter.getItemId(i));
					break;
				}
			}
		}
		// Returning true keeps the gesture after ACTION_DOWN, so the ACTION_UP arrives here.
		return true;
	}

}
