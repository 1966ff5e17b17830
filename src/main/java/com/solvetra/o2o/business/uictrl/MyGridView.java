package com.solvetra.o2o.business.uictrl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Grid placed inside a list or scroll view: it measures all its rows, so it shows them without
 * scrolling itself.
 */
public class MyGridView extends GridView {

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

}
