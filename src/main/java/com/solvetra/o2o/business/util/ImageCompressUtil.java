package com.solvetra.o2o.business.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks photos before they are shown or uploaded.
 */
public class ImageCompressUtil {

	private static final int MAX_SIDE = 1000;
	private static final int MAX_BYTES = 200 * 1024;

	/**
	 * Decodes the image at path, sampled down by powers of two until it fits in w by h. Null when
	 * the file is not an image.
	 */
	public static Bitmap compressBySize(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		while (opts.outWidth / sample > w || opts.outHeight / sample > h) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * Writes the image at srcPath to out as JPEG, at most MAX_SIDE pixels a side, lowering the
	 * quality until it is under MAX_BYTES.
	 */
	public static void compressBmpToFile(String srcPath, File out) {
		Bitmap bmp = compressBySize(srcPath, MAX_SIDE, MAX_SIDE);
		if (bmp == null) {
			return;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int quality = 90;
		bmp.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
		while (bytes.size() > MAX_BYTES && quality > 10) {
			quality -= 10;
			bytes.reset();
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
		}
		out.getParentFile().mkdirs();
		try {
			FileOutputStream fos = new FileOutputStream(out);
			fos.write(bytes.toByteArray());
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
