package com.solvetra.o2o.business.library.viewpagerindicator;

/**
 * Direct children of {@link android.support.v4.view.ViewPager} can implement
 * this interface to have both a title and an icon in the {@link TabPageIndicator}
 */
public interface IconPagerAdapter {
	/**
	 * Get icon Resource id to represent the page in TabPageIndicator
	 * 
	 * @param index
	 *            the position of the page whose icon to return
	 * @return resource id of the icon to display
	 */
	int getIconResId(int index);

	/**
	 * @return count of page
	 */
	int getCount();
}
