/*
 * Shows a name-editing screen with a back image, a save text and a name field; onClick only
 * handles the back image, which finishes the activity.
 */
package com.solvetra.o2o.business.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvetra.o2o.business.R;

public class SetNameActivity extends MyActivity implements View.OnClickListener  {

	private ImageView exit;                         //返回按钮
	private TextView ok;                            //保存按钮
	private EditText name;							//姓名
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_name);
		init();
	}
	
	private void init(){
		exit = (ImageView)findViewById(R.id.name_exit);
		exit.setOnClickListener(this);
		ok = (TextView)findViewById(R.id.name_ok);
		ok.setOnClickListener(this);
		// The name field is looked up but gets no listener, and its text is not read anywhere in
		// this class.
		name = (EditText)findViewById(R.id.name_name);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.name_exit:
			finish();
			break;
		}
	}

}
