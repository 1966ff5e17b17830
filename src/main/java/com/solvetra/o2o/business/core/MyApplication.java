package com.solvetra.o2o.business.core;

import android.app.Application;

import com.solvetra.o2o.business.library.photo.CheckImageLoaderConfiguration;
import com.solvetra.o2o.business.service.SocketServer;

/**
 * The application object; getInstance gives code without a Context of its own the app context.
 * It configures the image loader once, before any screen shows an image, and starts the alarm
 * that reconnects the live connection when there is none.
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
		new SocketServer().startSocketServer(this);
	}
}
