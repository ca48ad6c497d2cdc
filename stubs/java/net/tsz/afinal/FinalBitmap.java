// Stand-in for afinal's FinalBitmap, which no registry serves: images are loaded by Universal
// Image Loader, which MyApplication sets up itself (so this does not init ImageLoader); this keeps
// the settings and init() makes the disk cache directory.
package net.tsz.afinal;

import java.io.File;

import android.content.Context;

public class FinalBitmap {

	private final Context context;
	private int loadThreadSize;
	private String diskCachePath;
	private int memoryCacheSize;

	public FinalBitmap(Context context) {
		this.context = context;
	}

	public FinalBitmap configBitmapLoadThreadSize(int size) {
		loadThreadSize = size;
		return this;
	}

	public FinalBitmap configDiskCachePath(String path) {
		diskCachePath = path;
		return this;
	}

	public FinalBitmap configMemoryCacheSize(int size) {
		memoryCacheSize = size;
		return this;
	}

	public FinalBitmap init() {
		if (diskCachePath != null) {
			new File(diskCachePath).mkdirs();
		}
		return this;
	}
}
