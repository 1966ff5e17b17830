package com.solvetra.o2o.business.uictrl;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.ui.ProductAddActivity;

/**
 * Picture source chooser of the product screen. num is the picture slot count that the host's
 * addImg was called with; the camera goes through the host's photo(num), the gallery through
 * showImg.
 */
public class ShopAddImgDialog extends Dialog implements
		android.view.View.OnClickListener {

	ProductAddActivity activity;
	int num;

	public ShopAddImgDialog(ProductAddActivity activity, int theme, int num) {
		super(activity, theme);
		this.activity = activity;
		this.num = num;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_account_tou);
		((Button) findViewById(R.id.tou_play)).setOnClickListener(this);
		((Button) findViewById(R.id.tou_photo)).setOnClickListener(this);
		((Button) findViewById(R.id.tou_quit)).setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tou_play:
			activity.photo(num);
			break;
		case R.id.tou_photo:
			activity.photoNum = num;
			activity.showImg(1);
			break;
		default:
			break;
		}
		dismiss();
	}

}
