package com.solvetra.o2o.business.util;

import android.content.Context;
import android.os.Environment;

import com.solvetra.o2o.business.core.MyApplication;

import java.io.File;
import java.io.IOException;

/**
 * Cache folders for the images the app compresses before uploading them.
 */
public class FileUtil {

	/**
	 * The folder dirName in the app's cache (on external storage when mounted), created when
	 * missing. The path ends with a separator, so "photo.png" and "/photo.png" both name a file in
	 * it.
	 */
	public static String GetCachePath(Context context, String dirName) {
		File cache = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			cache = context.getExternalCacheDir();
		}
		if (cache == null) {
			cache = context.getCacheDir();
		}
		File dir = new File(cache, dirName);
		dir.mkdirs();
		return dir.getPath() + File.separator;
	}

	/**
	 * An empty file, sent as the part of an image already on the server: the server keeps its
	 * stored image by the part's file name.
	 */
	public static File getFile() {
		File file = new File(MyApplication.getInstance().getCacheDir(), "keep.png");
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}
}
