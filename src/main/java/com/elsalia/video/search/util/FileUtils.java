/*
 * Small path-based file helpers; createDirectory also makes missing parents, and fileExists is
 * false for directories.
 */
package com.elsalia.video.search.util;

import java.io.File;

public class FileUtils {

	public static void createDirectory(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	public static boolean fileExists(String path) {
		return new File(path).isFile();
	}

	public static void deleteFile(String path) {
		new File(path).delete();
	}
}
