/*
 * Stand-in for the vendored pull-to-refresh layout (library.ptr.PtrFrameLayout), written from its
 * callers: a ViewGroup holding a header and one content view. Pulling the content down, when the
 * PtrHandler allows it, moves both; released past the header's height it starts the handler's
 * onRefreshBegin, as autoRefresh() does; refreshComplete() closes the header again.
 */
package com.solvetra.o2o.business.library.ptr;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class PtrFrameLayout extends ViewGroup {

	public final static byte PTR_STATUS_INIT = 1;
	public final static byte PTR_STATUS_PREPARE = 2;
	public final static byte PTR_STATUS_LOADING = 3;
	public final static byte PTR_STATUS_COMPLETE = 4;

	/** How much harder than the finger the header moves: 1.7 px of pull for 1 px of travel. */
	private static final float RESISTANCE = 1.7f;
	private static final int DURATION_TO_HEADER = 200;
	private static final int FRAME_DELAY = 16;

	private View mHeaderView;
	private View mContent;
	private PtrHandler mPtrHandler;
	private final List<PtrUIHandler> mUIHandlers = new ArrayList<PtrUIHandler>();
	private byte mStatus = PTR_STATUS_INIT;
	private int mLoadingMinTime = 500;
	private int mDurationToCloseHeader = 1000;
	private long mLoadingStartTime;

	/** Current offset of the content from the top, 0 when the header is hidden. */
	private int mCurrentPos;
	private float mLastY;
	private boolean mUnderTouch;
	private boolean mPulling;
	private final int mTouchSlop;
	private float mDownY;
	private final Scroller mScroller;

	private final Runnable mScrollStep = new Runnable() {
		@Override
		public void run() {
			boolean more = mScroller.computeScrollOffset();
			movePos(mScroller.getCurrY() - mCurrentPos, false);
			if (more && !mScroller.isFinished()) {
				postDelayed(this, FRAME_DELAY);
			} else if (mCurrentPos == 0 && mStatus == PTR_STATUS_COMPLETE) {
				reset();
			}
		}
	};

	private final Runnable mCompleteRefresh = new Runnable() {
		@Override
		public void run() {
			mStatus = PTR_STATUS_COMPLETE;
			for (PtrUIHandler h : mUIHandlers) {
				h.onUIRefreshComplete(PtrFrameLayout.this);
			}
			slideTo(0, mDurationToCloseHeader);
		}
	};

	public PtrFrameLayout(Context context) {
		this(context, null);
	}

	public PtrFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = android.view.ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setLoadingMinTime(int time) {
		mLoadingMinTime = time;
	}

	public void setDurationToCloseHeader(int duration) {
		mDurationToCloseHeader = duration;
	}

	public void setHeaderView(View header) {
		if (mHeaderView != null) {
			removeView(mHeaderView);
		}
		if (header.getLayoutParams() == null) {
			header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		mHeaderView = header;
		addView(header);
	}

	public void addPtrUIHandler(PtrUIHandler handler) {
		if (!mUIHandlers.contains(handler)) {
			mUIHandlers.add(handler);
		}
	}

	public void setPtrHandler(PtrHandler handler) {
		mPtrHandler = handler;
	}

	public void autoRefresh() {
		autoRefresh(true);
	}

	/**
	 * Opens the header and starts a refresh as if the user had pulled. With atOnce the header
	 * jumps open, otherwise it slides. Does nothing while a refresh cycle is still running.
	 */
	public void autoRefresh(boolean atOnce) {
		if (mStatus != PTR_STATUS_INIT) {
			return;
		}
		mStatus = PTR_STATUS_PREPARE;
		for (PtrUIHandler h : mUIHandlers) {
			h.onUIRefreshPrepare(this);
		}
		startLoading();
		if (atOnce) {
			mScroller.forceFinished(true);
			movePos(getHeaderHeight() - mCurrentPos, false);
		} else {
			slideTo(getHeaderHeight(), DURATION_TO_HEADER);
		}
	}

	/**
	 * Ends the running refresh: the header closes once the loading has lasted the minimum
	 * loading time. Without a running refresh it does nothing.
	 */
	public void refreshComplete() {
		if (mStatus != PTR_STATUS_LOADING) {
			return;
		}
		removeCallbacks(mCompleteRefresh);
		long left = mLoadingMinTime - (SystemClock.uptimeMillis() - mLoadingStartTime);
		if (left > 0) {
			postDelayed(mCompleteRefresh, left);
		} else {
			mCompleteRefresh.run();
		}
	}

	private void startLoading() {
		mStatus = PTR_STATUS_LOADING;
		mLoadingStartTime = SystemClock.uptimeMillis();
		for (PtrUIHandler h : mUIHandlers) {
			h.onUIRefreshBegin(this);
		}
		if (mPtrHandler != null) {
			mPtrHandler.onRefreshBegin(this);
		}
	}

	private void reset() {
		mStatus = PTR_STATUS_INIT;
		for (PtrUIHandler h : mUIHandlers) {
			h.onUIReset(this);
		}
	}

	private int getHeaderHeight() {
		return mHeaderView == null ? 0 : mHeaderView.getMeasuredHeight();
	}

	private void slideTo(int to, int duration) {
		mScroller.forceFinished(true);
		removeCallbacks(mScrollStep);
		mScroller.startScroll(0, mCurrentPos, 0, to - mCurrentPos, duration);
		post(mScrollStep);
	}

	private void movePos(int delta, boolean underTouch) {
		int to = Math.max(0, mCurrentPos + delta);
		if (to == mCurrentPos) {
			return;
		}
		int last = mCurrentPos;
		mCurrentPos = to;
		int height = Math.max(1, getHeaderHeight());
		for (PtrUIHandler h : mUIHandlers) {
			h.onUIPositionChange(this, underTouch, mStatus, last, to, last / (float) height, to / (float) height);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// In this stub, every child other than a header already set counts as content, and the
		// last one wins; the library's PtrFrameLayout instead throws an IllegalStateException when
		// it holds more than two children.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) != mHeaderView) {
				mContent = getChildAt(i);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
		if (mHeaderView != null) {
			measureChild(mHeaderView, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}
		if (mContent != null) {
			mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		if (mStatus == PTR_STATUS_LOADING && !mUnderTouch && mScroller.isFinished()) {
			// The header may have been measured only after the refresh started.
			mCurrentPos = getHeaderHeight();
		}
		if (mHeaderView != null) {
			int h = mHeaderView.getMeasuredHeight();
			mHeaderView.layout(left, top + mCurrentPos - h, left + mHeaderView.getMeasuredWidth(), top + mCurrentPos);
		}
		if (mContent != null) {
			mContent.layout(left, top + mCurrentPos, left + mContent.getMeasuredWidth(),
					top + mCurrentPos + mContent.getMeasuredHeight());
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		if (mContent == null || mHeaderView == null || mPtrHandler == null) {
			return super.dispatchTouchEvent(e);
		}
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mUnderTouch = true;
			mPulling = false;
			mDownY = mLastY = e.getY();
			super.dispatchTouchEvent(e);
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = e.getY() - mLastY;
			mLastY = e.getY();
			if (!mPulling) {
				boolean down = e.getY() - mDownY > mTouchSlop;
				if (down && mStatus == PTR_STATUS_INIT && mCurrentPos == 0
						&& mPtrHandler.checkCanDoRefresh(this, mContent, mHeaderView)) {
					mPulling = true;
					mStatus = PTR_STATUS_PREPARE;
					for (PtrUIHandler h : mUIHandlers) {
						h.onUIRefreshPrepare(this);
					}
					MotionEvent cancel = MotionEvent.obtain(e);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				} else {
					return super.dispatchTouchEvent(e);
				}
			}
			movePos((int) (dy / RESISTANCE), true);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mUnderTouch = false;
			if (!mPulling) {
				return super.dispatchTouchEvent(e);
			}
			mPulling = false;
			if (mCurrentPos >= getHeaderHeight() && mCurrentPos > 0) {
				startLoading();
				slideTo(getHeaderHeight(), DURATION_TO_HEADER);
			} else {
				mStatus = PTR_STATUS_COMPLETE;
				slideTo(0, DURATION_TO_HEADER);
			}
			return true;
		default:
			return super.dispatchTouchEvent(e);
		}
	}
}
