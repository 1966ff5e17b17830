package com.solvetra.o2o.business.adapter;

import android.content.Context;

/**
 * Online contacts of AdviceTwoFragment: the same chat rows as AdviceAdapter.
 */
public class AdviceTwoAdapter extends AdviceAdapter {

	public AdviceTwoAdapter(Context context) {
		super(context);
	}
}
