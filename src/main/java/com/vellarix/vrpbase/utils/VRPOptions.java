package com.vellarix.vrpbase.utils;

import android.content.Context;

import org.videolan.libvlc.Media;

/**
 * The options given to libVLC and to each media.
 */
public class VRPOptions {

	/** Options of the shared LibVLC instance */
	public static String[] getLibOptions() {
		return new String[]{"--no-drop-late-frames", "--no-skip-frames", "-vvv"};
	}

	/** Turns hardware decoding of the media on or off */
	public static void setMediaOptions(Media pMedia, Context pContext, boolean pHardwareAcceleration) {
		pMedia.setHWDecoderEnabled(pHardwareAcceleration, false);
	}
}
