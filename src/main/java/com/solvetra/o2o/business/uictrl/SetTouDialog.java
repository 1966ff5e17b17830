package com.solvetra.o2o.business.uictrl;

import android.app.Activity;

/**
 * The account screen's head-picture chooser: the same bottom dialog as LoginRegisterOkDialog,
 * camera as request 1 and gallery pick as request 2.
 */
public class SetTouDialog extends LoginRegisterOkDialog {

	public SetTouDialog(Activity activity, int theme) {
		super(activity, theme);
	}

}
