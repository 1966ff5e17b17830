package com.solvetra.o2o.business.uictrl;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The attribute list's swipe list: rows open to the left to show their edit and delete buttons.
 */
public class MySwipeListView extends SwipeListView {

	public MySwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
