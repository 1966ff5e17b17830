/*
 * A dialog that asks to confirm deleting a product. Both buttons go to onClick. The right one
 * calls the adapter's DeleteItem before closing. DeleteItem takes no argument, so the item removed
 * is whichever one the adapter holds at that moment.
 */
package com.solvetra.o2o.business.uictrl;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.adapter.ProductAdapter;

/**
 * Product delete confirmation. The right button deletes through the adapter and the left one
 * cancels.
 */
public class ProductDeleteDialog extends Dialog implements
		android.view.View.OnClickListener {

	ProductAdapter adapter;

	public ProductDeleteDialog(Context context, int theme, ProductAdapter adapter) {
		super(context, theme);
		this.adapter = adapter;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is shared by name with the classify delete dialog; the title line is set here
		// in code.
		setContentView(R.layout.classify_delete_dialog);
		((Button) findViewById(R.id.dialog_left)).setOnClickListener(this);
		((Button) findViewById(R.id.dialog_right)).setOnClickListener(this);
		((TextView) findViewById(R.id.dialog_name)).setText("确认删除产品");
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_left:
			// cancel rather than dismiss, so any cancel listener on the dialog runs on both paths.
			cancel();
			break;
		case R.id.dialog_right:
			adapter.DeleteItem();
			cancel();
			break;
		default:
			break;
		}
	}

}
