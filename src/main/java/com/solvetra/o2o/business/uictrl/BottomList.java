/*
 * A ListView with no added behaviour, offering only the constructor used when inflating from
 * layout XML.
 */
package com.solvetra.o2o.business.uictrl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class BottomList extends ListView {

	public BottomList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
