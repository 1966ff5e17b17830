/*
 * ViewPager for use inside another scrolling parent. It stops the parent from intercepting touches
 * while the user pages within it. The parent may take over only when a swipe at the first or last
 * page would go past the edge. slidingLeft and slidingRight remember that a swipe at an edge
 * already began inward, so the rest of that gesture stays with the pager.
 */
package com.solvetra.o2o.business.uictrl;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GalleryViewPager extends ViewPager {

	private float lastX;
	private boolean slidingLeft;
	private boolean slidingRight;

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GalleryViewPager(Context context) {
		super(context);
	}

	/**
	 * Always returns true, consuming the event after setting the parent's intercept flag and
	 * forwarding it to ViewPager.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		switch (action) {
		// 手指按下
		case MotionEvent.ACTION_DOWN:
			getParent().requestDisallowInterceptTouchEvent(true);
			lastX = ev.getX();
			break;
		// 松手
		case MotionEvent.ACTION_UP:
			getParent().requestDisallowInterceptTouchEvent(false);
			lastX = ev.getX();
			// 重置还原值
			slidingLeft = false;
			slidingRight = false;
			break;
		// 滑动
		case MotionEvent.ACTION_MOVE:
			// 获取viewpager当前加载内容的页码
			int index = getCurrentItem();
			// On page 0, a finger moving left (x decreasing) pages forward, so the pager keeps it.
			// Moving right would go past the start, so the gesture is released to the parent.
			if (index == 0) {
				// 当前坐标小于之前坐标或已在滑动中时，禁止父级拦截滑动事件
				if (lastX > ev.getX() || slidingRight) {
					slidingRight = true;
					lastX = ev.getX();
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// 交给父级处理滑动事件
				else {
					getParent().requestDisallowInterceptTouchEvent(false);
				}

			}

			else if (index == getAdapter().getCount() - 1) {
				// 当前坐标大于之前坐标或已在滑动中时，禁止父级拦截滑动事件
				if (lastX < ev.getX() || slidingLeft) {
					slidingLeft = true;
					lastX = ev.getX();
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// 交给父级处理滑动事件
				else {
					getParent().requestDisallowInterceptTouchEvent(false);
				}
			}

			break;
		default:
			break;
		}
		super.onTouchEvent(ev);
		return true;
	}
}
