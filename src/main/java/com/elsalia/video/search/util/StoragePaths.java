package com.elsalia.video.search.util;

import android.os.Environment;

import java.io.File;

/**
 * Where cached videos are kept: CACHE_DIRECTORY + videoId + ".mp4".
 */
public class StoragePaths {

	/**
	 * Computed once when the class loads. It ends with a separator so that an id and ".mp4" can be
	 * appended.
	 */
	public static final String CACHE_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "VideoSearch" + File.separator;
}
