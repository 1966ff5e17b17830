/*
 * Supplies the four main tab fragments to a pager, choosing the page type from the position modulo
 * 4.
 */
package com.solvetra.o2o.business.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class TestFragmentAdapter extends FragmentPagerAdapter {

	public TestFragmentAdapter(FragmentManager fm) {
		super(fm);
		System.out.println("aaaabvvv");
	}

	@Override
	public Fragment getItem(int position) {
		System.out.println("aaaaa");
		return position % 4 == 0 ? new OrderFragment()
				: position % 4 == 1 ? new AdviceFragment()
						: position % 4 == 2 ? new ShopFragment()
								: new SetFragment();
	}

	@Override
	public int getCount() {
		return 4;
	}
}
