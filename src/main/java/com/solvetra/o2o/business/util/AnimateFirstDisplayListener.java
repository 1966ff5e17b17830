package com.solvetra.o2o.business.util;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Fades an image in the first time it is shown and keeps the bitmap by its URL, so adapters can set
 * it again without asking the loader.
 */
public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	public static Map<String, Bitmap> map = Collections.synchronizedMap(new HashMap<String, Bitmap>());

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (loadedImage != null && !map.containsKey(imageUri)) {
			FadeInBitmapDisplayer.animate(view, 500);
			map.put(imageUri, loadedImage);
		}
	}
}
