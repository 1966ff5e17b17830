/*
 * Names relative to one external-storage folder, SDPATH, fixed when the class loads.
 */
package com.solvetra.o2o.business.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * The folder on external storage where cropped photos are written.
 */
public class FilesUtil {

	public static String SDPATH = Environment.getExternalStorageDirectory().getPath() + "/formats/";

	public static boolean isFileExist(String fileName) throws IOException {
		return new File(SDPATH + fileName).exists();
	}

	public static File createSDDir(String dirName) throws IOException {
		File dir = new File(SDPATH + dirName);
		// mkdirs is false for an existing folder too; isDirectory keeps that from counting as a
		// failure.
		if (!dir.mkdirs() && !dir.isDirectory()) {
			throw new IOException("cannot create " + dir);
		}
		return dir;
	}
}
