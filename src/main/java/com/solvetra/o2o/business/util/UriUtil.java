package com.solvetra.o2o.business.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The file path behind a picked image.
 */
public class UriUtil {

	/**
	 * A file: URI gives its path; a content: URI the media store's file column. Null when neither
	 * is known.
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor c = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				path = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			c.close();
		}
		return path;
	}
}
