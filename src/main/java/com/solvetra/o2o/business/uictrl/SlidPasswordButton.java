package com.solvetra.o2o.business.uictrl;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Switch beside a password field. It starts on, meaning the password is hidden; the listener
 * hides the password when it is on and shows it when it is off.
 */
public class SlidPasswordButton extends SlidButton {

	public SlidPasswordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		SetNowChoose(true);
	}

}
