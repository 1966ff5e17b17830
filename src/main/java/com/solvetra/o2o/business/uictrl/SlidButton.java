/*
 * Draws a pill-shaped track, orange when on and grey when off, with a white knob at the matching
 * end. The state lives in nowChoose. SetNowChoose only stores it and redraws, while onTouchEvent
 * picks the new state on ACTION_UP and notifies the listener.
 */
package com.solvetra.o2o.business.uictrl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * On/off switch. A tap flips it; a drag sets it by the side it ends on. A change made by the user
 * is reported to the listener; SetNowChoose is not.
 */
public class SlidButton extends View {

	public interface OnChangedListener {
		void OnChanged(boolean checkState);
	}

	private boolean nowChoose;
	private OnChangedListener listener;
	private float downX;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public SlidButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void SetOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	public void SetNowChoose(boolean nowChoose) {
		this.nowChoose = nowChoose;
		invalidate();
	}

	public boolean getNowChoose() {
		return nowChoose;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Preferred size is 52 by 30 dp, unless the parent's spec says otherwise.
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		rect.set(0, 0, getWidth(), h);
		paint.setColor(nowChoose ? Color.parseColor("#F36334") : Color.parseColor("#CCCCCC"));
		// A corner radius of half the height gives fully round ends.
		canvas.drawRoundRect(rect, h / 2, h / 2, paint);
		paint.setColor(Color.WHITE);
		// A knob radius of h/2 - 2 leaves a 2 px ring of track colour around the knob.
		canvas.drawCircle(nowChoose ? getWidth() - h / 2 : h / 2, h / 2, h / 2 - 2, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			// A disabled switch returns false, so the touch passes on and the state stays.
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			boolean choose = !nowChoose;
			// Movement within the touch slop is a tap and flips the state. Beyond it, the release
			// point decides: past the middle means on. Example: width 156 and release at 100 give
			// on, and nothing is reported if it was already on.
			if (Math.abs(event.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				choose = event.getX() > getWidth() / 2;
			}
			if (choose != nowChoose) {
				SetNowChoose(choose);
				if (listener != null) {
					listener.OnChanged(nowChoose);
				}
			}
			break;
		}
		// Returning true after ACTION_DOWN is what makes ACTION_UP arrive here.
		return true;
	}

}
