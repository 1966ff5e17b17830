package com.solvetra.o2o.business.uictrl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Tells that a new version exists. data is the server's text about it, holding the download link;
 * resultCode "15" is an update that must be taken, "6" one that may wait. The update button opens
 * the link in the browser.
 */
public class UpdateManager {

	/** 强制更新 */
	private static final String FORCE = "15";

	private Context context;
	private String data;
	private String resultCode;

	public UpdateManager(Context context, String data, String resultCode) {
		this.context = context;
		this.data = data == null ? "" : data;
		this.resultCode = resultCode;
	}

	public void checkUpdate() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("发现新版本");
		builder.setMessage(data);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String url = getUrl();
				if (url != null) {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			}
		});
		if (FORCE.equals(resultCode)) {
			builder.setCancelable(false);
		} else {
			builder.setNegativeButton("以后再说", null);
		}
		builder.show();
	}

	/** 下载地址：data 中第一个 http 链接 */
	private String getUrl() {
		int start = data.indexOf("http");
		if (start < 0) {
			return null;
		}
		String url = data.substring(start).split("[\\s\"'<>]")[0];
		return url;
	}

}
