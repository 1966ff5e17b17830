/*
 * Management menu that routes to the category and product editing screens, or closes itself
 * through the back icon. init wires all three views to this activity, and onClick chooses the
 * action by view id.
 */
package com.solvetra.o2o.business.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.solvetra.o2o.business.R;

public class ManagerActivity extends MyActivity implements View.OnClickListener {

	public ImageView back;

	public Button classify;
	public Button product;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_manager);
		init();
	}

	private void init() {
		back = (ImageView) findViewById(R.id.manager_back);
		back.setOnClickListener(this);

		classify = (Button) findViewById(R.id.manager_classify);
		classify.setOnClickListener(this);

		product = (Button) findViewById(R.id.manager_products);
		product.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.manager_back:

			// overridePendingTransition comes right after finish so that this exit uses the
			// product_back animations instead of the default ones.
			finish();
			overridePendingTransition(R.anim.product_back_enter,
					R.anim.product_back_exit);
			break;

		case R.id.manager_classify:

			Intent classifyIntent = new Intent(this,
					ManagerClassifyActivity.class);
			startActivity(classifyIntent);

			break;

		case R.id.manager_products:

			Intent productsIntent = new Intent(this,
					ManagerProductActivity.class);
			startActivity(productsIntent);

			break;

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
