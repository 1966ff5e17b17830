/*
 * Dialog for changing the login password. A SlidPasswordButton toggles whether the typed password
 * is masked. OK checks the length, shows the shared loading dialog and starts FirstTask. FirstTask
 * posts the trimmed password via HttpPara.HttpLoginFirst and dismisses the loading dialog. On
 * SUCCESS it closes this dialog; otherwise it clears the field and stays open.
 */
package com.solvetra.o2o.business.uictrl;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solvetra.o2o.business.R;
import com.solvetra.o2o.business.bean.LoginBean;
import com.solvetra.o2o.business.http.HttpPara;
import com.solvetra.o2o.business.http.InvokeResult;

import java.util.HashMap;
import java.util.Map;

public class LoginDialog extends Dialog implements
		android.view.View.OnClickListener {
	Button quit;
	Button ok;
	SlidPasswordButton slid;
	EditText password;
	Context context;
 
	public LoginDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;

	}

 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_first);
		password = (EditText) findViewById(R.id.first_password);
		slid = (SlidPasswordButton) findViewById(R.id.first_slid);

		slid.SetOnChangedListener(new SlidPasswordButton.OnChangedListener() {

			@Override
			public void OnChanged(boolean CheckState) {
				// A checked slider masks the characters; an unchecked one shows them as plain
				// text.
				if (CheckState) {
					password.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
				} else {
					password.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
				}
			}
		});
		quit = (Button) findViewById(R.id.first_quit);
		quit.setOnClickListener(this);
		ok = (Button) findViewById(R.id.first_ok);
		ok.setOnClickListener(this);

	}

 
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.first_quit:
			this.cancel();
			break;
		case R.id.first_ok:
			// Length is measured after trimming and both bounds are inclusive. For example, "
			// abc12 " trims to 5 characters and is rejected, while exactly 6 or 20 passes.
			if (password.getText().toString().trim().length() >= 6
					&& password.getText().toString().trim().length() <= 20) {
				LoadDialog.getInstance().showDialog(context);
				new FirstTask().execute();
			} else {
				MyToast.makeText(context, "密码长度为6-20位！", Toast.LENGTH_LONG).show();
			}
			break;
		default:

			break;
		}

	}

	class FirstTask extends
			AsyncTask<Map<String, Object>, Void, InvokeResult<LoginBean>> {

		@Override
		protected InvokeResult<LoginBean> doInBackground(
				Map<String, Object>... paras) {

			// execute() passes no maps, so the request body is built here from the current field
			// text.
			Map<String, Object> param = new HashMap<String, Object>();

			param.put("password", password.getText().toString().trim());
			return HttpPara.HttpLoginFirst(param);
		}

		@Override
		protected void onPostExecute(InvokeResult<LoginBean> result) {
			super.onPostExecute(result);
			LoadDialog.getInstance().cancelDialog();

			// A null result shows the generic msg0 toast and keeps the dialog open with the
			// password intact.
			if (result == null) {
				MyToast.makeText(context, R.string.msg0, Toast.LENGTH_LONG)
						.show();
			} else {
				if ("SUCCESS".equals(result.result)) {
					MyToast.makeText(context, "登陆密码修改成功！", Toast.LENGTH_LONG)
							.show();
					LoginDialog.this.cancel();
				} else {
					MyToast.makeText(context, "修改失败！", Toast.LENGTH_LONG).show();
					password.setText("");
				}

			}
		}
	}
}
