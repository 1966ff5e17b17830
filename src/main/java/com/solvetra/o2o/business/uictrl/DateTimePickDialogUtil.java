/*
 * Builds and shows a DatePickerDialog bound to one TextView. The constructor keeps the activity
 * and an optional start date. dateTimePicKDialog reads that date, or else the view's text, with a
 * single yyyy-MM-dd format. It then writes the chosen day back with the same format object.
 */
package com.solvetra.o2o.business.uictrl;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date picker that writes the chosen date into a TextView as yyyy-MM-dd. It starts at the given
 * date, else at the date the TextView shows, else today.
 */
public class DateTimePickDialogUtil {

	private static final String FORMAT = "yyyy-MM-dd";

	private Activity activity;
	private String initDateTime;

	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	public DatePickerDialog dateTimePicKDialog(final TextView inputDate) {
		final SimpleDateFormat format = new SimpleDateFormat(FORMAT, Locale.CHINA);
		Calendar calendar = Calendar.getInstance();
		// A null or empty initDateTime falls back to the TextView's current text.
		String init = initDateTime != null && initDateTime.length() > 0 ? initDateTime
				: inputDate.getText().toString().trim();
		try {
			// parse(String) reads from the start and ignores trailing text, so "2023-05-07 10:30"
			// opens on May 7.
			calendar.setTime(format.parse(init));
		} catch (ParseException e) {
			// 无初始日期：从今天开始
		}
		DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				Calendar chosen = Calendar.getInstance();
				// The dialog's month is zero-based, like Calendar's, so it is passed on unchanged:
				// 2023, 4, 7 formats as 2023-05-07.
				chosen.set(year, month, dayOfMonth);
				inputDate.setText(format.format(chosen.getTime()));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		dialog.show();
		return dialog;
	}

}
