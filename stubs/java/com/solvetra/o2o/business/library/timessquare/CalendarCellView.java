/*
 * Stand-in for the vendored calendar day cell (library.timessquare.CalendarCellView), written from
 * CalendarPickerView and CalendarCellDecorator: a TextView showing one day, coloured by its state.
 */
package com.solvetra.o2o.business.library.timessquare;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class CalendarCellView extends TextView {

	private static final int COLOR_TEXT = 0xFF333333;
	private static final int COLOR_DISABLED = 0xFFBBBBBB;
	private static final int COLOR_SELECTED = 0xFFE8383D;
	private static final int COLOR_IN_RANGE = 0xFFF9C9CA;

	public CalendarCellView(Context context) {
		this(context, null);
	}

	public CalendarCellView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	/**
	 * Selected days are white on red, days inside a picked range are on pale red, days that may
	 * not be picked are grey, and today is bold.
	 */
	public void setState(boolean selectable, boolean selected, boolean inRange, boolean today) {
		setTextColor(selected ? Color.WHITE : selectable ? COLOR_TEXT : COLOR_DISABLED);
		setBackgroundColor(selected ? COLOR_SELECTED : inRange ? COLOR_IN_RANGE : Color.TRANSPARENT);
		setTypeface(null, today ? Typeface.BOLD : Typeface.NORMAL);
		setClickable(selectable);
	}
}
