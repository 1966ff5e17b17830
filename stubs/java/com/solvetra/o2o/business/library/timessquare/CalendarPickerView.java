/*
 * Stand-in for the vendored calendar picker (library.timessquare.CalendarPickerView), written from
 * its caller ActivitiesAddNewActivity: a ListView with one row per month from the minimum date to
 * the maximum date (exclusive), whose day cells let the user pick one date, several dates or a
 * range, depending on the SelectionMode.
 */
package com.solvetra.o2o.business.library.timessquare;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarPickerView extends ListView {

	public enum SelectionMode {
		/** One date; picking another replaces it. */
		SINGLE,
		/** Any number of dates; picking a date again drops it. */
		MULTIPLE,
		/** A first and a last date; a third pick starts a new range. */
		RANGE
	}

	private static final String TAG = "CalendarPickerView";
	private static final int WEEKS = 6;

	private final List<Calendar> mMonths = new ArrayList<Calendar>();
	/** Start of each picked day, in order. In RANGE mode at most the first and the last day. */
	private final List<Calendar> mSelected = new ArrayList<Calendar>();
	private Calendar mMinDay;
	private Calendar mMaxDay;
	private SelectionMode mMode = SelectionMode.SINGLE;
	private final MonthAdapter mAdapter = new MonthAdapter();

	private final OnClickListener mCellClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Calendar day = (Calendar) v.getTag();
			if (day != null && isSelectable(day)) {
				selectDay(day);
			}
		}
	};

	public CalendarPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDivider(null);
		// The days are drawn dark on light, whatever the theme of the dialog holding the picker.
		setBackgroundColor(Color.WHITE);
	}

	/**
	 * Shows the months from minDate to maxDate; days from minDate on and before maxDate can be
	 * picked. Clears the picked dates and goes back to SINGLE mode.
	 */
	public FluentInitializer init(Date minDate, Date maxDate) {
		mMinDay = dayStart(minDate);
		mMaxDay = dayStart(maxDate);
		mMode = SelectionMode.SINGLE;
		mSelected.clear();
		mMonths.clear();
		Calendar month = (Calendar) mMinDay.clone();
		month.set(Calendar.DAY_OF_MONTH, 1);
		Calendar lastDay = (Calendar) mMaxDay.clone();
		lastDay.add(Calendar.DATE, -1);
		while (!month.after(lastDay)) {
			mMonths.add((Calendar) month.clone());
			month.add(Calendar.MONTH, 1);
		}
		if (BuildConfig.DEBUG) {
			Log.d(TAG, "init " + mMonths.size() + " months from " + minDate + " to " + maxDate);
		}
		if (getAdapter() == null) {
			setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
		return new FluentInitializer();
	}

	public class FluentInitializer {

		public FluentInitializer inMode(SelectionMode mode) {
			mMode = mode;
			mSelected.clear();
			mAdapter.notifyDataSetChanged();
			return this;
		}

		/** Picks the date and shows its month; a date that cannot be picked is left out. */
		public FluentInitializer withSelectedDate(Date date) {
			Calendar day = dayStart(date);
			if (isSelectable(day)) {
				selectDay(day);
				for (int i = 0; i < mMonths.size(); i++) {
					if (sameMonth(mMonths.get(i), day)) {
						setSelection(i);
					}
				}
			}
			return this;
		}
	}

	/** Gives the list two thirds of the screen's height, since a dialog does not size it. */
	public void fixDialogDimens() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int height = metrics.heightPixels * 2 / 3;
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		} else {
			params.height = height;
		}
		setLayoutParams(params);
	}

	/** The picked days in order; in RANGE mode every day from the first to the last. */
	public List<Date> getSelectedDates() {
		List<Date> dates = new ArrayList<Date>();
		if (mMode == SelectionMode.RANGE && mSelected.size() == 2) {
			Calendar day = (Calendar) mSelected.get(0).clone();
			while (!day.after(mSelected.get(1))) {
				dates.add(day.getTime());
				day.add(Calendar.DATE, 1);
			}
		} else {
			for (Calendar day : mSelected) {
				dates.add(day.getTime());
			}
		}
		return dates;
	}

	private void selectDay(Calendar day) {
		switch (mMode) {
		case SINGLE:
			mSelected.clear();
			mSelected.add(day);
			break;
		case MULTIPLE:
			int at = indexOf(day);
			if (at >= 0) {
				mSelected.remove(at);
			} else {
				int i = 0;
				while (i < mSelected.size() && mSelected.get(i).before(day)) {
					i++;
				}
				mSelected.add(i, day);
			}
			break;
		case RANGE:
			if (mSelected.size() == 1 && day.after(mSelected.get(0))) {
				mSelected.add(day);
			} else {
				mSelected.clear();
				mSelected.add(day);
			}
			break;
		}
		mAdapter.notifyDataSetChanged();
	}

	private int indexOf(Calendar day) {
		for (int i = 0; i < mSelected.size(); i++) {
			if (mSelected.get(i).getTimeInMillis() == day.getTimeInMillis()) {
				return i;
			}
		}
		return -1;
	}

	private boolean isSelectable(Calendar day) {
		return !day.before(mMinDay) && day.before(mMaxDay);
	}

	private boolean isInRange(Calendar day) {
		return mMode == SelectionMode.RANGE && mSelected.size() == 2
				&& !day.before(mSelected.get(0)) && !day.after(mSelected.get(1));
	}

	private static Calendar dayStart(Date date) {
		Calendar day = Calendar.getInstance();
		day.setTime(date);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day;
	}

	private static boolean sameMonth(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.MONTH) == b.get(Calendar.MONTH);
	}

	/** One row per month: its title, the weekday names and six weeks of day cells. */
	private class MonthAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mMonths.size();
		}

		@Override
		public Object getItem(int position) {
			return mMonths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout monthView = (LinearLayout) convertView;
			if (monthView == null) {
				monthView = newMonthView();
			}
			Calendar month = mMonths.get(position);
			((TextView) monthView.getChildAt(0)).setText(DateUtils.formatDateTime(getContext(),
					month.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
							| DateUtils.FORMAT_NO_MONTH_DAY));
			Calendar today = dayStart(new Date());
			Calendar day = (Calendar) month.clone();
			while (day.get(Calendar.DAY_OF_WEEK) != day.getFirstDayOfWeek()) {
				day.add(Calendar.DATE, -1);
			}
			for (int w = 0; w < WEEKS; w++) {
				LinearLayout week = (LinearLayout) monthView.getChildAt(2 + w);
				boolean used = false;
				for (int d = 0; d < 7; d++) {
					CalendarCellView cell = (CalendarCellView) week.getChildAt(d);
					if (sameMonth(day, month)) {
						used = true;
						cell.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
						cell.setTag(day.clone());
						cell.setState(isSelectable(day), indexOf(day) >= 0, isInRange(day),
								day.getTimeInMillis() == today.getTimeInMillis());
					} else {
						cell.setText("");
						cell.setTag(null);
						cell.setState(false, false, false, false);
					}
					day.add(Calendar.DATE, 1);
				}
				week.setVisibility(used ? View.VISIBLE : View.GONE);
			}
			return monthView;
		}

		private LinearLayout newMonthView() {
			Context context = getContext();
			int cellHeight = (int) (40 * getResources().getDisplayMetrics().density);
			LinearLayout monthView = new LinearLayout(context);
			monthView.setOrientation(LinearLayout.VERTICAL);
			TextView title = new TextView(context);
			title.setGravity(Gravity.CENTER);
			title.setTextColor(Color.DKGRAY);
			title.setPadding(0, cellHeight / 4, 0, cellHeight / 4);
			monthView.addView(title);
			LinearLayout names = new LinearLayout(context);
			String[] weekdays = new DateFormatSymbols().getShortWeekdays();
			int first = Calendar.getInstance().getFirstDayOfWeek();
			for (int d = 0; d < 7; d++) {
				TextView name = new TextView(context);
				name.setGravity(Gravity.CENTER);
				name.setTextColor(Color.DKGRAY);
				name.setText(weekdays[(first - 1 + d) % 7 + 1]);
				names.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
			monthView.addView(names);
			for (int w = 0; w < WEEKS; w++) {
				LinearLayout week = new LinearLayout(context);
				for (int d = 0; d < 7; d++) {
					CalendarCellView cell = new CalendarCellView(context);
					cell.setOnClickListener(mCellClick);
					week.addView(cell, new LinearLayout.LayoutParams(0, cellHeight, 1));
				}
				monthView.addView(week);
			}
			return monthView;
		}
	}
}
