package com.solvetra.o2o.business.uictrl;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's toast: callers chain show() on the result.
 */
public class MyToast {

	public static Toast makeText(Context context, CharSequence text, int duration) {
		return Toast.makeText(context, text, duration);
	}

	public static Toast makeText(Context context, int resId, int duration) {
		return Toast.makeText(context, resId, duration);
	}

}
