/*
 * Stand-in for the vendored swipe-back layout (library.swipebacklayout.lib.SwipeBackLayout). Only
 * SwipeBackActivityBase names the type and no activity uses it, so it is a plain FrameLayout.
 */
package com.solvetra.o2o.business.library.swipebacklayout.lib;

import android.content.Context;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {

	public SwipeBackLayout(Context context) {
		super(context);
	}
}
