/*
 * Picture-source chooser for the account screen. One button launches the camera with request code
 * 1, another opens an image picker with request code 2, and the third only closes the dialog.
 * Results reach the hosting Activity's onActivityResult, because the dialog starts them through
 * that activity and then dismisses itself. onCreate also creates an image folder under external
 * storage.
 */
package com.solvetra.o2o.business.uictrl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.solvetra.o2o.business.R;

import java.io.File;

public class LoginRegisterOkDialog extends Dialog implements
		android.view.View.OnClickListener {

	Activity activity;

	Button play;
	Button photo;
	Button quit;

	private File path;    
    private String nameTmp = ""; 
    private File file;

	public LoginRegisterOkDialog(Activity activity) {
		super(activity);
		this.activity = activity;
	}

	public LoginRegisterOkDialog(Activity activity, int theme) {
		super(activity, theme);
		this.activity = activity;

	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_account_tou);
		path = Environment.getExternalStorageDirectory();
        file = new File(path+"/MapGIS/myImg/");
        file.mkdirs();
		play = (Button) findViewById(R.id.tou_play);
		play.setOnClickListener(this);
		photo = (Button) findViewById(R.id.tou_photo);
		photo.setOnClickListener(this);
		quit = (Button) findViewById(R.id.tou_quit);
		quit.setOnClickListener(this);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tou_play:
			// The camera starts only if storage is mounted with more than 100 MB free; otherwise a
			// toast is shown. The dialog closes either way.
			if (isAvaiableSpace(100)) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				activity.startActivityForResult(intent, 1);
			} else {
				MyToast.makeText(activity, "SD卡不可用！",
						Toast.LENGTH_SHORT).show();
			}
			dismiss();
			break;
		// The picker has no storage check; its request code 2 lets the activity tell a picked
		// image from a camera shot (1).
		case R.id.tou_photo: 
			Intent intent = new Intent();
			/* 开启Pictures画面Type设定为image */
			intent.setType("image/*");
			/* 使用Intent.ACTION_GET_CONTENT这个Action */
			intent.setAction(Intent.ACTION_GET_CONTENT);
			/* 取得相片后返回本画面 */
			activity.startActivityForResult(intent, 2);
			dismiss();
			break;
		case R.id.tou_quit:
			dismiss();
			break;
		default:

			break;
		}

	}

	/**
	 * 剩余空间是否大于some M (单位MB)
	 * @return SD卡可用且剩余空间大于size时为true
	 */
	public static boolean isAvaiableSpace(int size) {
		boolean ishasSpace = false;
		// sd卡是否可用
	    if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
	        String sdcard = Environment.getExternalStorageDirectory().getPath();
	        StatFs sf = new StatFs(sdcard);
	        long blockSize = sf.getBlockSize();
	        long blockCount = sf.getAvailableBlocks();
	        // M bytes
	        long availSize = (blockCount * blockSize) / 1024 / 1024;
	        Log.d("剩余空间", "availableSpare = " + availSize);
	        if (availSize > size) {
	        	ishasSpace = true;
			}
	    }
		return ishasSpace;
	}
}
