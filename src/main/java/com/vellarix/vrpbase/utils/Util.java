package com.vellarix.vrpbase.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helpers of the thumbnails disk cache: its keys and its folder.
 */
public class Util {

	/**
	 * A disk cache key for a path: the MD5 of the path in lower-case hex, which DiskLruCache
	 * accepts ([a-z0-9_-]{1,64}).
	 */
	public static String hashKeyForDisk(String pKey) {
		try {
			byte[] lHash = MessageDigest.getInstance("MD5").digest(pKey.getBytes());
			StringBuilder lKey = new StringBuilder();
			for (byte bByte : lHash) {
				lKey.append(String.format("%02x", bByte));
			}
			return lKey.toString();
		} catch (NoSuchAlgorithmException e) {
			return String.valueOf(pKey.hashCode());
		}
	}

	public static boolean isExternalStorageRemovable() {
		return Environment.isExternalStorageRemovable();
	}

	public static File getExternalCacheDir(Context pContext) {
		return pContext.getExternalCacheDir();
	}
}
