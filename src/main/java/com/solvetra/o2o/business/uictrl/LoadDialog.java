/*
 * Process-wide loading indicator: getInstance returns one lazily created object, and the static
 * dialog field refers to at most one dialog. showDialog cancels any current dialog and shows a new
 * one on the given context with activity_main_load inside. cancelDialog dismisses it, and callers
 * pair the two around background work.
 */
package com.solvetra.o2o.business.uictrl;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvetra.o2o.business.R;

public class LoadDialog extends Application {

	private static LoadDialog instance;

	private LoadDialog() {
	};

	public static synchronized LoadDialog getInstance() {
		if (instance == null) {
			instance = new LoadDialog();
		}
		return instance;
	}

	static Dialog dialog;
	TextView textView;

	public void cancelDialog() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

 
	public Dialog showDialog(Context context) {

		if (dialog != null) {
			dialog.cancel();
		}

		dialog = new Dialog(context, R.style.dialog);
		if (dialog != null) {
			dialog.show();
		}
		View view = LayoutInflater.from(context).inflate(
				R.layout.activity_main_load, null);
		dialog.addContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return dialog;
	}

}
