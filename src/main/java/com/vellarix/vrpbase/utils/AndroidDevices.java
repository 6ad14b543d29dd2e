package com.vellarix.vrpbase.utils;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Finds the storage devices of the phone.
 */
public class AndroidDevices {

	/**
	 * The roots of the mounted storage: the primary external storage first, then each vfat, exfat,
	 * fuse or sdcardfs mount under /storage or /mnt listed in /proc/mounts, each once.
	 */
	public static ArrayList<String> getStorageDirectories() {
		ArrayList<String> lDirectories = new ArrayList<>();
		lDirectories.add(Environment.getExternalStorageDirectory().getPath());
		try (BufferedReader lReader = new BufferedReader(new FileReader("/proc/mounts"))) {
			String lLine;
			while ((lLine = lReader.readLine()) != null) {
				// device, mount point, type, options...
				String[] lFields = lLine.split(" ");
				if (lFields.length > 2 && lFields[2].matches("vfat|exfat|fuse|sdcardfs")
						&& lFields[1].matches("/(storage|mnt)/.+") && !lDirectories.contains(lFields[1])) {
					lDirectories.add(lFields[1]);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return lDirectories;
	}
}
