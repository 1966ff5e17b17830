/*
 * A View that draws progress as a coloured arc over a grey track, with a round thumb at its end.
 * setProgress and touches both go through updateProgress, which clamps the value, notifies the
 * listener and redraws. Touches turn the finger's angle around the centre into progress. rotation
 * and sweepAngle shape both the drawing and that mapping.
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

/**
 * Seek bar drawn as an arc, with progress 0..10000. Angles are degrees clockwise from the top: the
 * arc starts at the rotation angle and spans the sweep angle. Touching or dragging along the arc
 * sets the progress at the touched angle.
 */
public class SeekArc extends View {

	public interface OnSeekArcChangeListener {
		void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

		void onStartTrackingTouch(SeekArc seekArc);

		void onStopTrackingTouch(SeekArc seekArc);
	}

	/**
	 * Upper bound of progress; a progress of 5000 fills half the sweep.
	 */
	private static final int MAX = 10000;

	private int progress;
	private int rotation = 0;
	private int sweepAngle = 360;
	private OnSeekArcChangeListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private float arcWidth;

	public SeekArc(Context context, AttributeSet attrs) {
		super(context, attrs);
		arcWidth = 6 * context.getResources().getDisplayMetrics().density;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(arcWidth);
	}

	public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
		this.listener = listener;
	}

	public void setArcRotation(int rotation) {
		this.rotation = rotation;
		invalidate();
	}

	public void setSweepAngle(int sweepAngle) {
		this.sweepAngle = sweepAngle;
		invalidate();
	}

	public void setProgress(int progress) {
		updateProgress(progress, false);
	}

	private void updateProgress(int progress, boolean fromUser) {
		// Values are clamped to 0..MAX, and the listener is told even when the value does not
		// change.
		this.progress = Math.max(0, Math.min(MAX, progress));
		if (listener != null) {
			listener.onProgressChanged(this, this.progress, fromUser);
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Preferred size is a 200 dp square, kept unless the parent's spec is exact or smaller.
		int size = (int) (200 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Leaves a margin of twice the stroke width, more than the thumb's radius of 1.5 strokes,
		// so the thumb stays inside the view.
		float radius = Math.min(getWidth(), getHeight()) / 2f - arcWidth * 2;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		rect.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// Canvas angles start at three o'clock, the arc's at twelve.
		float start = rotation - 90;
		// Example: sweepAngle 270 and progress 5000 give a filled arc of 135 degrees.
		float sweep = (float) sweepAngle * progress / MAX;
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.parseColor("#DDDDDD"));
		canvas.drawArc(rect, start, sweepAngle, false, paint);
		paint.setColor(Color.parseColor("#F36334"));
		canvas.drawArc(rect, start, sweep, false, paint);
		// In canvas angles 0 points right and angles grow clockwise, so cos and sin of the end
		// angle give the thumb's point on the circle.
		double end = Math.toRadians(start + sweep);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(cx + (float) (radius * Math.cos(end)), cy + (float) (radius * Math.sin(end)),
				arcWidth * 1.5f, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (listener != null) {
				listener.onStartTrackingTouch(this);
			}
			updateOnTouch(event);
			break;
		case MotionEvent.ACTION_MOVE:
			updateOnTouch(event);
			break;
		case MotionEvent.ACTION_UP:
			updateOnTouch(event);
			if (listener != null) {
				listener.onStopTrackingTouch(this);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (listener != null) {
				listener.onStopTrackingTouch(this);
			}
			break;
		}
		return true;
	}

	private void updateOnTouch(MotionEvent event) {
		if (getParent() != null) {
			// Stops a scrolling parent from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// atan2(dx, -dy) measures clockwise from twelve o'clock in -180..180: a touch right of
		// centre gives 90, below gives 180 and left gives -90.
		double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
		// The angle from the arc's start, folded into 0..360; adding 720 turns negative remainders
		// positive. Example: rotation 0 and a touch on the left give -90, then 270.
		double onArc = ((angle - rotation) % 360 + 720) % 360;
		// A touch in the gap after the arc's end goes to the nearer end.
		if (onArc > sweepAngle) {
			// Example: sweep 270 and onArc 300 are 30 from the end and 60 from the start, so the
			// touch snaps to 270, which is full progress.
			onArc = onArc - sweepAngle < 360 - onArc ? sweepAngle : 0;
		}
		// With a zero sweep the division would fail, so touches change nothing.
		if (sweepAngle > 0) {
			updateProgress((int) Math.round(onArc / sweepAngle * MAX), true);
		}
	}

}
