/*
 * Sets up the shared Universal Image Loader singleton if it is not set up yet. The loader gets
 * normal thread priority, one in-memory size per image, and MD5-named files in the app cache
 * directory that expire by age. Queued loads run last-in-first-out.
 */
package com.solvetra.o2o.business.library.photo;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

public class CheckImageLoaderConfiguration {
	// 图片缓存有效时长
	private static final long discCacheLimitTime = 60 * 60 * 24 * 15l;
	public static void checkImageLoaderConfiguration(Context context) {
		// The configuration is built and applied only when
		// UniversalImageLoadTool.checkImageLoader() returns false, so calling this from several
		// places leaves an existing setup alone.
		if (!UniversalImageLoadTool.checkImageLoader()) {
			// The age limit is 60*60*24*15 = 1,296,000 seconds, which is 15 days. LIFO order means
			// the most recently requested images load before older queued requests.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					context)
					.threadPriority(Thread.NORM_PRIORITY)
					.denyCacheImageMultipleSizesInMemory()
	                .discCacheFileNameGenerator(new Md5FileNameGenerator())
					.discCache(new LimitedAgeDiscCache(StorageUtils.getCacheDirectory(context), null, new Md5FileNameGenerator(), discCacheLimitTime))
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.build();
			ImageLoader.getInstance().init(config);
		}
	}

}
