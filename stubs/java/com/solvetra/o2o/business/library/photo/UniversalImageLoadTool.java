/*
 * Stand-in for the vendored image loader helper (library.photo.UniversalImageLoadTool), written from
 * its caller CheckImageLoaderConfiguration.
 */
package com.solvetra.o2o.business.library.photo;

import com.nostra13.universalimageloader.core.ImageLoader;

public class UniversalImageLoadTool {

	/** True when the global ImageLoader has already been configured. */
	public static boolean checkImageLoader() {
		return ImageLoader.getInstance().isInited();
	}
}
