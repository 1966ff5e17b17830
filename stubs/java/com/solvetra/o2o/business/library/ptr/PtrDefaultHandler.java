/*
 * Stand-in for the vendored pull-to-refresh default handler (library.ptr.PtrDefaultHandler),
 * written from its callers: it answers whether the content sits at its top, so that a pull down
 * may open the header.
 */
package com.solvetra.o2o.business.library.ptr;

import android.view.View;

public abstract class PtrDefaultHandler implements PtrHandler {

	/**
	 * True when the content cannot scroll further up, that is its first row or top edge is shown.
	 */
	public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
		return !content.canScrollVertically(-1);
	}
}
