package com.solvetra.o2o.business.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.core.Config;

/**
 * The guide shown on the first start. Its button stores guide=false, so StartMiActivity skips it
 * from then on, and goes on to LoginActivity as StartMiActivity does.
 */
public class GuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		findViewById(R.id.guide_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSharedPreferences(Config.BUSINESS_SP, Context.MODE_PRIVATE).edit()
						.putBoolean("guide", false).commit();
				Intent intent = new Intent(GuideActivity.this, LoginActivity.class);
				intent.putExtra("login", -1);
				startActivity(intent);
				finish();
			}
		});
	}
}
