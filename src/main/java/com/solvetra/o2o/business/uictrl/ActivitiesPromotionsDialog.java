/*
 * A dialog that reads two whole numbers, man and song, into a PromotionsBean and hands it to the
 * adapter passed in at construction. The left button cancels. The right button adds the bean and
 * closes only when both numbers parse and are nonzero. Otherwise the dialog stays open with its
 * input.
 */
package com.solvetra.o2o.business.uictrl;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.adapter.ActivitiesPromotionsAdapter;
import com.solvetra.o2o.business.bean.PromotionsBean;

public class ActivitiesPromotionsDialog extends Dialog implements
		View.OnClickListener {
	private Context context;
	private Button left, right;
	private EditText man, song;
	private ActivitiesPromotionsAdapter adapter;

	public ActivitiesPromotionsDialog(Context context, int theme,
			ActivitiesPromotionsAdapter adapter) {
		super(context, theme);
		this.context = context;
		this.adapter = adapter;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activities_promotions_dialog);
		left = (Button) findViewById(R.id.dialog_left);
		left.setOnClickListener(this);
		right = (Button) findViewById(R.id.dialog_right);
		right.setOnClickListener(this);
		man = (EditText) findViewById(R.id.dialog_man);
		song = (EditText) findViewById(R.id.dialog_song);
		man.requestFocus();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_left:
			cancel();
			break;
		case R.id.dialog_right:
			PromotionsBean bean = new PromotionsBean();
			// man is set before song is parsed, so on any failure both are reset. For example,
			// "100" with an empty song throws, gives 0 and 0, and nothing is added.
			try {
				bean.man = Integer.parseInt(man.getText().toString().trim());
				bean.song = Integer.parseInt(song.getText().toString().trim());
			} catch (Exception e) {
				bean.man = 0;
				bean.song = 0;
			}
			// Zero doubles as the failure marker, so a typed 0 is rejected the same way. Negative
			// numbers pass.
			if (bean.man != 0 && bean.song != 0) {
				adapter.addBean(bean);
				cancel();
			}
			break;
		}
	}

}
