package com.solvetra.o2o.business.library.swipebacklayout.lib.app;

import com.solvetra.o2o.business.library.swipebacklayout.lib.SwipeBackLayout;

/**
 * Implemented by activities that can be closed by swiping their content off screen.
 */
public interface SwipeBackActivityBase {
    /**
     * @return the SwipeBackLayout associated with this activity.
     */
    public abstract SwipeBackLayout getSwipeBackLayout();

    /**
     * Turns the swipe-back gesture on or off for this activity.
     */
    public abstract void setSwipeBackEnable(boolean enable);

    /**
     * Scroll out contentView and finish the activity
     */
    public abstract void scrollToFinishActivity();

}
