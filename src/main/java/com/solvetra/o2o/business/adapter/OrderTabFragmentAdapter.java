package com.solvetra.o2o.business.adapter;

import java.util.List;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * The tabs' pager adapter under the name its screen uses.
 */
public class OrderTabFragmentAdapter extends MainTabFragmentAdapter {

	public OrderTabFragmentAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm, list);
	}
}
