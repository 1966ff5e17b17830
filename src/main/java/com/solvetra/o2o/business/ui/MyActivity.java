package com.solvetra.o2o.business.ui;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Base of most screens. Subclasses hide the soft keyboard from dispatchTouchEvent when
 * isShouldHideInput says the touch fell outside the focused input box.
 */
public class MyActivity extends Activity {

	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v instanceof EditText) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			return !(event.getX() > leftTop[0] && event.getX() < leftTop[0] + v.getWidth()
					&& event.getY() > leftTop[1] && event.getY() < leftTop[1] + v.getHeight());
		}
		return false;
	}
}
