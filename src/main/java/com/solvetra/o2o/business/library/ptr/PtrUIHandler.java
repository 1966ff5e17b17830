package com.solvetra.o2o.business.library.ptr;

/**
 * Receives each visual stage of a pull-to-refresh cycle, plus every position change while the
 * header moves, whether it is dragged or settling.
 */
public interface PtrUIHandler {

	/**
	 * When the content view has reached top and refresh has been completed, view will be reset.
	 * @param frame the refresh layout
	 */
	void onUIReset(PtrFrameLayout frame);

	/**
	 * prepare for loading
	 * @param frame the refresh layout
	 */
	void onUIRefreshPrepare(PtrFrameLayout frame);

	/**
	 * perform refreshing UI
	 */
	void onUIRefreshBegin(PtrFrameLayout frame);


	/**
	 * perform UI after refresh
	 */
	void onUIRefreshComplete(PtrFrameLayout frame);

	/**
	 * 当在刷新过程中滚动时
	 * isUnderTouch：是否跟手滚动
	 * status：当前刷新状态
	 * lastPosition / currentPosition：上一次 / 当前位置
	 * oldPercent / currentPercent：（位置/header高度）比率---上一次 / 当前
	 */
	void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, int lastPosition, int currentPosition, float oldPercent, float currentPercent);
}
