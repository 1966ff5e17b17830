/*
 * Pages the caller's fragment list: page i is list.get(i) and the page count is the list size, so
 * the list must not be null.
 */
package com.solvetra.o2o.business.adapter;

import java.util.List;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages a fixed list of fragments, one a tab.
 */
public class MainTabFragmentAdapter extends FragmentPagerAdapter {

	private final List<Fragment> list;

	public MainTabFragmentAdapter(FragmentManager fm, List<Fragment> list) {
		super(fm);
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
