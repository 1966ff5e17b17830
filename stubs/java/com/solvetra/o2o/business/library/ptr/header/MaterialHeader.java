/*
 * Stand-in for the vendored pull-to-refresh header (library.ptr.header.MaterialHeader), written
 * from its callers: a View that follows the PtrFrameLayout's stages and draws a ring which grows
 * while the content is pulled and spins, changing colour, while the refresh runs.
 */
package com.solvetra.o2o.business.library.ptr.header;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.solvetra.o2o.business.library.ptr.PtrFrameLayout;
import com.solvetra.o2o.business.library.ptr.PtrUIHandler;

public class MaterialHeader extends android.view.View implements PtrUIHandler {

	private static final int FRAME_DELAY = 16;

	private int[] mColors = { Color.DKGRAY };
	private PtrFrameLayout mPtrFrameLayout;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	/** 0..1: how much of the ring shows. */
	private float mPercent;
	private boolean mSpinning;
	private int mAngle;
	private int mColorIndex;

	private final Runnable mSpin = new Runnable() {
		@Override
		public void run() {
			mAngle = (mAngle + 12) % 360;
			if (mAngle == 0) {
				mColorIndex = (mColorIndex + 1) % mColors.length;
			}
			invalidate();
			// In this stub the spin only goes on while a PtrFrameLayout has been set, since the
			// frames are posted on that layout. Without one, a refresh draws a single frame of the
			// full ring and then stands still. In the library, the header's own drawable runs the
			// spin animation.
			if (mSpinning && mPtrFrameLayout != null) {
				mPtrFrameLayout.postDelayed(this, FRAME_DELAY);
			}
		}
	};

	public MaterialHeader(Context context) {
		super(context);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
	}

	public void setColorSchemeColors(int[] colors) {
		if (colors != null && colors.length > 0) {
			mColors = colors;
			mColorIndex = 0;
			invalidate();
		}
	}

	/** The layout this header sits in; it runs the spinning while a refresh is going on. */
	public void setPtrFrameLayout(PtrFrameLayout layout) {
		mPtrFrameLayout = layout;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (64 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mPercent <= 0f) {
			return;
		}
		float stroke = mPaint.getStrokeWidth();
		float radius = Math.min(getWidth(), getHeight()) / 4f;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		mOval.set(cx - radius + stroke, cy - radius + stroke, cx + radius - stroke, cy + radius - stroke);
		mPaint.setColor(mColors[mColorIndex % mColors.length]);
		canvas.drawArc(mOval, mAngle - 90, 300 * Math.min(1f, mPercent), false, mPaint);
	}

	private void stopSpin() {
		mSpinning = false;
		if (mPtrFrameLayout != null) {
			mPtrFrameLayout.removeCallbacks(mSpin);
		}
	}

	@Override
	public void onUIReset(PtrFrameLayout frame) {
		stopSpin();
		mPercent = 0f;
		mAngle = 0;
		mColorIndex = 0;
		invalidate();
	}

	@Override
	public void onUIRefreshPrepare(PtrFrameLayout frame) {
	}

	@Override
	public void onUIRefreshBegin(PtrFrameLayout frame) {
		mPercent = 1f;
		if (!mSpinning) {
			mSpinning = true;
			mSpin.run();
		}
	}

	@Override
	public void onUIRefreshComplete(PtrFrameLayout frame) {
		stopSpin();
	}

	@Override
	public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, int lastPosition,
			int currentPosition, float oldPercent, float currentPercent) {
		if (status == PtrFrameLayout.PTR_STATUS_PREPARE || status == PtrFrameLayout.PTR_STATUS_COMPLETE) {
			mPercent = currentPercent;
			invalidate();
		}
	}
}
