// Stand-in for afinal's FinalBitmap, which no registry serves: images are loaded by Universal
// Image Loader, which MyApplication sets up itself (so this does not init ImageLoader); this keeps
// the disk cache path and init() makes that directory.
package net.tsz.afinal;

import java.io.File;

import android.content.Context;

public class FinalBitmap {

	private String diskCachePath;

	public FinalBitmap(Context context) {
	}

	/**
	 * The size is ignored here, while afinal uses it to size its image-loading thread pool.
	 */
	public FinalBitmap configBitmapLoadThreadSize(int size) {
		return this;
	}

	public FinalBitmap configDiskCachePath(String path) {
		diskCachePath = path;
		return this;
	}

	public FinalBitmap configMemoryCacheSize(int size) {
		return this;
	}

	public FinalBitmap init() {
		if (diskCachePath != null) {
			new File(diskCachePath).mkdirs();
		}
		return this;
	}
}
