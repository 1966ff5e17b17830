/*
 * setFadeText replaces the text, then plays a 300 ms alpha animation from 0 to 1 on the whole
 * view.
 */
package com.solvetra.o2o.business.uictrl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;

/**
 * Input whose text is replaced with a fade-in.
 */
public class AnimEditText extends EditText {

	public AnimEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFadeText(String text) {
		setText(text);
		// Puts the cursor after the last character, so typing goes on at the end.
		setSelection(length());
		AlphaAnimation fade = new AlphaAnimation(0f, 1f);
		fade.setDuration(300);
		startAnimation(fade);
	}

}
