package com.solvetra.o2o.business.uictrl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * List whose rows swipe open to the left. A row is a horizontal layout: the row body fills the
 * list's width and its buttons lie beyond the right edge. Swiping a row left scrolls it by the
 * buttons' width so they show; swiping right, touching another row or hiddenRight() closes it.
 */
public class SwipeListView extends ListView {

	private float downX, downY;
	private int downPosition;
	private boolean swiping;
	/** 当前打开的行 */
	private View openRow;
	private final int touchSlop;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** 关闭打开的行 */
	public void hiddenRight() {
		if (openRow != null) {
			openRow.scrollTo(0, 0);
			openRow = null;
		}
	}

	private void showRight(View row) {
		hiddenRight();
		if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 0) {
			ViewGroup group = (ViewGroup) row;
			int right = group.getChildAt(group.getChildCount() - 1).getRight();
			if (right > row.getWidth()) {
				row.scrollTo(right - row.getWidth(), 0);
				openRow = row;
			}
		}
	}

	private boolean isHorizontalMove(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX);
		return dx > touchSlop && dx > Math.abs(ev.getY() - downY);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			downPosition = pointToPosition((int) downX, (int) downY);
			if (openRow != null && getChildAt(downPosition - getFirstVisiblePosition()) != openRow) {
				hiddenRight();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (downPosition != INVALID_POSITION && isHorizontalMove(ev)) {
				swiping = true;
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (!swiping && action == MotionEvent.ACTION_MOVE && downPosition != INVALID_POSITION
				&& isHorizontalMove(ev)) {
			swiping = true;
			// The list itself stops tracking the gesture (press state, vertical scroll).
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		if (!swiping) {
			return super.onTouchEvent(ev);
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			swiping = false;
			View row = getChildAt(downPosition - getFirstVisiblePosition());
			if (ev.getX() < downX) {
				showRight(row);
			} else {
				hiddenRight();
			}
		}
		return true;
	}

}
