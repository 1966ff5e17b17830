package com.solvetra.o2o.business.uictrl;

import android.content.Context;
import android.util.AttributeSet;

import com.iiseeuu.asyncimage.widget.AsyncImageView;

/**
 * The app's remote image view. It is an AsyncImageView, because the gallery cell layout is read
 * as either type.
 */
public class MyAsyncImageView extends AsyncImageView {

	public MyAsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
