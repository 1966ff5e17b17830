package com.solvetra.o2o.business.library.ptr;

import android.view.View;

/**
 * Lets the owner decide whether a pull may start a refresh, and starts the refresh once it is
 * allowed.
 */
public interface PtrHandler {
	
	/**
	 * check can doing refresh or not. For example the content is empty or the first child is in view.
	 */
	public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header);

	/**
	 * When refresh begin
	 * 
	 * @param frame
	 */
	public void onRefreshBegin(final PtrFrameLayout frame);
}
