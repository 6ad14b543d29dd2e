/*
 * Holds a file's metadata and an optional thumbnail in a Serializable object that the disk cache
 * can store. The thumbnail is kept as compressed bytes rather than a Bitmap so that the object can
 * be serialized. setBitmap encodes those bytes and getBitmap decodes them into a new Bitmap on
 * each call.
 */
package com.vellarix.vrpbase.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.vellarix.vrpbase.entities.VRPFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;

public class FileAttributes implements Serializable {

	/**
	 * Values written by the disk cache deserialize only while this number stays the same.
	 */
	public static final long serialVersionUID = -4519269564680804047L;
	private long cdId;
	private String nmName;
	private VRPFile vrpFile;
	private File file;
	private byte[] bitmapByteArray;

	public long getCdId() {
		return cdId;
	}

	public void setCdId(long cdId) {
		this.cdId = cdId;
	}

	private boolean isLoadTitleEnable = true;
	/**
	 * Stays -1 until setStart is called.
	 */
	private long start = -1;

	public boolean isLoadTitleEnable() {
		return isLoadTitleEnable;
	}

	public void setIsLoadTitleEnable(boolean isLoadTitleEnable) {
		this.isLoadTitleEnable = isLoadTitleEnable;
	}

	public String getNmName() {
		return nmName;
	}

	public void setNmName(String newValue) {
		this.nmName = newValue;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public byte[] getBitmapByteArray() {
		return bitmapByteArray;
	}

	public void setBitmapByteArray(byte[] bitmapByteArray) {
		this.bitmapByteArray = bitmapByteArray;
	}

	/**
	 * PNG is lossless, so Bitmap.compress ignores the quality value of 70 for it.
	 */
	private static Bitmap.CompressFormat cCompressFormat = Bitmap.CompressFormat.PNG;
	private static int cCompressQuality = 70;

	public Bitmap getBitmap() {
		if (bitmapByteArray == null){
			return null;
		}
		// Decodes on every call, so callers receive a new Bitmap each time.
		return BitmapFactory.decodeByteArray(bitmapByteArray, 0,
				bitmapByteArray.length);
	}

	public void setBitmap(Bitmap bitmap) {
		ByteArrayOutputStream oBos = new ByteArrayOutputStream();
		bitmap.compress(cCompressFormat, cCompressQuality, oBos);
		// Replaces any previously stored thumbnail bytes.
		bitmapByteArray = oBos.toByteArray();

	}

	public long getStart() {
		return start;
	}

	public void setStart(long start) {
		this.start = start;
	}

}
