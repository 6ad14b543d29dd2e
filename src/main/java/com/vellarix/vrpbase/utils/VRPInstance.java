/*
 * Keeps one process-wide LibVLC and one MediaPlayer built on it, both created lazily. get checks
 * CPU compatibility before the first creation and throws IllegalStateException if the CPU is
 * unsupported. getMediaPlayer builds a new player whenever none exists or the last one was
 * released. restart releases the player and the library and builds a new library, so the next
 * getMediaPlayer call creates a player on it.
 */
package com.vellarix.vrpbase.utils;

import android.content.Context;
import android.util.Log;

import com.vellarix.vrpbase.application.VRPApplication;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.util.VLCUtil;

public class VRPInstance {
	public final static String TAG = "VRP/Util/VRPInstance";

	private static MediaPlayer oMediaPlayer = null;
	private static LibVLC sLibVLC = null;

	/** Returns the shared LibVLC instance, creating it on first use */
	public synchronized static LibVLC get() throws IllegalStateException {
		if (sLibVLC == null) {

			Context oContext = VRPApplication.getAppContext();

			if (!VLCUtil.hasCompatibleCPU(oContext)) {
				Log.e(TAG, VLCUtil.getErrorMsg());
				// Nothing is cached on failure, so every later call repeats the check and throws
				// again.
				throw new IllegalStateException("LibVLC initialisation failed: " + VLCUtil.getErrorMsg());
			}
			String[] oOptions = VRPOptions.getLibOptions();
			sLibVLC = new LibVLC(oOptions);
			LibVLC.setOnNativeCrashListener(new LibVLC.OnNativeCrashListener() {

				@Override
				public void onNativeCrash() {
				}
			});
		}

		return sLibVLC;
	}

	public static MediaPlayer getMediaPlayer() {
		if (oMediaPlayer == null || oMediaPlayer.isReleased()) {
			// Can throw the IllegalStateException from get on an incompatible CPU.
			LibVLC oVLC = get();
			oMediaPlayer = new MediaPlayer(oVLC);			
		}
		return oMediaPlayer;
	}

	public synchronized static void restart() throws IllegalStateException {
		// Does nothing before the first get; get then creates the library with the normal check.
		if (sLibVLC != null) {
			// The shared player is on the old LibVLC: released, so getMediaPlayer makes a new one.
			if (oMediaPlayer != null) {
				oMediaPlayer.release();
			}
			sLibVLC.release();
			sLibVLC = new LibVLC(VRPOptions.getLibOptions());
		}
	}

	public synchronized static boolean testCompatibleCPU(Context context) {
		// Once the library exists, it was created after a passing check, so true is returned
		// without checking again.
		if (sLibVLC == null) {
			return VLCUtil.hasCompatibleCPU(context);
		} else
			return true;
	}
}
