/*
 * Accepts directories, and files whose names end, ignoring case, with a dot and one of five video
 * extensions.
 */
package com.vellarix.vrpbase.utils;

import java.io.File;
import java.io.FileFilter;

public class VideoFileFilter implements FileFilter {
	private final String[] okFileExtensions = new String[] { "m4v", "mp4", "avi", "vob", "webm" };

	public boolean accept(File file) {
		// Directories pass whatever their names are.
		if (file.isDirectory()) {
			return true;
		}
		for (String extension : okFileExtensions) {
			if (file.getName().toLowerCase().endsWith("." + extension)) {
				return true;
			}
		}
		return false;
	}
}
