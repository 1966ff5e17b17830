/*
 * Confirmation dialog for deleting an item held by a ClassifyAdapter. It inflates
 * classify_delete_dialog and chooses the prompt by which activity opened it. The right button
 * tells the adapter to delete and then closes the dialog; the left button or back only closes it.
 */
package com.solvetra.o2o.business.uictrl;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.adapter.ClassifyAdapter;
import com.solvetra.o2o.business.ui.ManagerClassifyActivity;
import com.solvetra.o2o.business.ui.ManagerProductActivity;

public class ClassifyDeleteDialog extends Dialog implements
		android.view.View.OnClickListener {
	/** 右侧的按钮 */
	Button right;
	/** 左侧的按钮 */
	Button left;
	TextView line;
	TextView text;

	Context context;

	ClassifyAdapter adapter;

	public ClassifyDeleteDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	/**
	 * The confirm button calls DeleteItem on adapter, so that button needs this constructor.
	 */
	public ClassifyDeleteDialog(Context context, int theme,
			ClassifyAdapter adapter) {
		super(context, theme);
		this.context = context;
		this.adapter = adapter;

	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classify_delete_dialog);

		left = (Button) findViewById(R.id.dialog_left);
		left.setOnClickListener(this);
		right = (Button) findViewById(R.id.dialog_right);
		right.setOnClickListener(this);

		text = (TextView) findViewById(R.id.dialog_name);
		line = (TextView) findViewById(R.id.dialog_line);

		// ManagerClassifyActivity's prompt says the products inside the category go too;
		// ManagerProductActivity asks about a single product. Any other context keeps the layout's
		// text.
		if (context instanceof ManagerClassifyActivity) {

			text.setText("确认删除分类(包含分类下所有产品)");
		} else if (context instanceof ManagerProductActivity) {
			text.setText("确认删除产品");
		}

	}

	public void onBackPressed() {

		super.onBackPressed();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_left:
			cancel();
			break;
		case R.id.dialog_right:
			// The dialog passes no position, so the adapter itself decides which item to remove.
			adapter.DeleteItem();
			cancel();
			break;
		default:

			break;
		}

	}

}
