package com.solvetra.o2o.business.uictrl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button that asks for a verification code. start() disables it and shows the seconds left,
 * once a second; when they run out it is enabled again with its own text.
 */
public class MyCountDownButton extends Button {

	/** 倒计时秒数 */
	private static final int SECONDS = 60;

	/** 已发送的次数：start() 之后大于1即为重复获取 */
	public int COUNT_TIME = 0;

	private int left;
	private CharSequence text;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			left--;
			if (left > 0) {
				setText(left + "秒");
				handler.postDelayed(this, 1000);
			} else {
				setText(text);
				setEnabled(true);
			}
		}
	};

	public MyCountDownButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void start() {
		COUNT_TIME++;
		text = getText();
		left = SECONDS;
		setEnabled(false);
		setText(left + "秒");
		handler.postDelayed(tick, 1000);
	}

}
