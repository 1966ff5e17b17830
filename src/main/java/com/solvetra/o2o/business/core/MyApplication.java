package com.solvetra.o2o.business.core;

import android.app.Application;

import com.solvetra.o2o.business.library.photo.CheckImageLoaderConfiguration;

/**
 * The application object; getInstance gives code without a Context of its own the app context.
 * It configures the image loader once, before any screen shows an image.
 */
public class MyApplication extends Application {

	private static MyApplication instance;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		CheckImageLoaderConfiguration.checkImageLoaderConfiguration(this);
	}
}
