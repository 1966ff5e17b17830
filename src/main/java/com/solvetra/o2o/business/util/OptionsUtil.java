/*
 * Lazily builds three Universal Image Loader option sets that differ only in the placeholder
 * drawables for loading, an empty URI and a failed load. All three cache in memory and on disk,
 * apply EXIF orientation and fade in over 100 ms. Each getter builds its set on the first call and
 * returns that same instance afterwards.
 */
package com.solvetra.o2o.business.util;

import com.solvetra.o2o.business.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * 图片配置
 */
public class OptionsUtil {
	/**
	 * These fields are public, so a value assigned here directly is returned by the getter in
	 * place of a built one.
	 */
	public static DisplayImageOptions options;
	public static DisplayImageOptions optionsPage;
	public static DisplayImageOptions optionsAdvice;

	public static DisplayImageOptions getOptions() {
		if (options == null) {

			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.icon_prod_go)
					.showImageForEmptyUri(R.drawable.icon_prod)
					.showImageOnFail(R.drawable.icon_prod_shibai)
					.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
					.displayer(new FadeInBitmapDisplayer(100)).build();
		}
		return options;
	}
	
	public static DisplayImageOptions getOptionsPage() {
		if (optionsPage == null) {

			optionsPage = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.shape_ffffff)
					.showImageForEmptyUri(R.drawable.shape_ffffff)
					.showImageOnFail(R.drawable.shape_ffffff)
					.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
					.displayer(new FadeInBitmapDisplayer(100)).build();
		}
		return optionsPage;
	}
	public static DisplayImageOptions getOptionsAdvice() {
		if (optionsAdvice == null) {

			optionsAdvice = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.icon_advice_tou)
					.showImageForEmptyUri(R.drawable.icon_advice_tou)
					.showImageOnFail(R.drawable.icon_advice_tou)
					.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
					.displayer(new FadeInBitmapDisplayer(100)).build();
		}
		return optionsAdvice;
	}
}
