/*
 * Stand-in for the AsyncImageView widget (com.iiseeuu.asyncimage.widget.AsyncImageView), written
 * from its callers: an ImageView that shows the image at an http:// or file:// URL. The loading is
 * handed to universal-image-loader, which is configured with its defaults if the app has not
 * configured it yet.
 */
package com.iiseeuu.asyncimage.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class AsyncImageView extends ImageView {

	public AsyncImageView(Context context) {
		super(context);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setUrl(String url) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(getContext().getApplicationContext()));
		}
		loader.displayImage(url, this);
	}
}
