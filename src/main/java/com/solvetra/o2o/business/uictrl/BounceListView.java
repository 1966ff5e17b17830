package com.solvetra.o2o.business.uictrl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List that can be pulled past its ends by a short distance and springs back.
 */
public class BounceListView extends ListView {

	/** 最大回弹距离 */
	private int maxOverScroll;

	public BounceListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxOverScroll = (int) (100 * context.getResources().getDisplayMetrics().density);
		setOverScrollMode(OVER_SCROLL_ALWAYS);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
			int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
			boolean isTouchEvent) {
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
				scrollRangeY, maxOverScrollX, maxOverScroll, isTouchEvent);
	}

}
