/*
 * Stores FileAttributes objects in a DiskLruCache, one Java-serialized value per string key. The
 * constructor opens a named directory under the external or internal cache storage. put serializes
 * through an editor, then flushes and commits. getFileAttributes and containsKey read a snapshot
 * and close it in a finally block. IO and deserialization failures are printed and swallowed, so
 * callers get null, false or no change instead of an exception.
 */
package com.vellarix.vrpbase.utils;

import android.content.Context;
import android.os.Environment;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class DiskLruFileAttributesCache {

	private DiskLruCache mDiskCache;
	/**
	 * DiskLruCache discards existing entries when the version passed to open differs from the one
	 * recorded in the journal.
	 */
	private static final int APP_VERSION = 1;
	/**
	 * One stream per entry, so both reading and writing use index 0.
	 */
	private static final int VALUE_COUNT = 1;

	public DiskLruFileAttributesCache(Context context, String uniqueName, int diskCacheSize)
	{
		try
		{
			File diskCacheDir = getDiskCacheDir(context, uniqueName); // file path
			// diskCacheSize is the byte limit; beyond it, the least recently used entries are
			// evicted.
			mDiskCache = DiskLruCache.open(diskCacheDir, APP_VERSION,  VALUE_COUNT, diskCacheSize);
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Closing the ObjectOutputStream also closes the editor's stream, so the serialized bytes are
	 * complete before put commits.
	 */
	private void writeFileAttributesToFile(FileAttributes fileAttributes,
			DiskLruCache.Editor editor) throws IOException
	{
		OutputStream out = null;
		try
		{
			ObjectOutputStream oos;
			oos = new ObjectOutputStream(editor.newOutputStream(0));
			oos.writeObject(fileAttributes);
			oos.close();
		} finally
		{
			if (out != null)
			{
				out.close();
			}
		}
	}

	private File getDiskCacheDir(Context context, String uniqueName)
	{
		// Check if media is mounted or storage is built-in, if so, try and use
		// external cache dir
		final String cachePath;
		// Uses the external cache when storage is mounted or not removable, and otherwise falls
		// back to the app's internal cache directory.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Util.isExternalStorageRemovable())
		{
			cachePath = Util.getExternalCacheDir(context).getPath();
		} else
		{
			cachePath = context.getCacheDir().getPath();
		}
		return new File(cachePath + File.separator + uniqueName);
	}

	/**
	 * Add file attributes to the cache
	 * 
	 * @param key cache key
	 * @param data attributes to store
	 */
	public void put(String key, FileAttributes data)
	{
		DiskLruCache.Editor editor = null;
		try
		{
			// edit returns null while another edit of the same key is still open, and put then
			// silently stores nothing.
			editor = mDiskCache.edit(key);
			if (editor == null)
			{
				return;
			}

			writeFileAttributesToFile(data, editor);
			mDiskCache.flush();
			// Only commit makes the new value visible; on an IOException, abort discards the
			// partial write and any previous value for the key stays readable.
			editor.commit();

		} catch (IOException e)
		{
			e.printStackTrace();
			try
			{
				if (editor != null)
				{
					editor.abort();
				}
			} catch (IOException ignored)
			{
			}
		}

	}

	public FileAttributes getFileAttributes(String key)
	{

		DiskLruCache.Snapshot snapshot = null;
		FileAttributes fileAttributes = null;
		ObjectInputStream ois;

		try
		{
			// A null snapshot means the key has no readable entry.
			snapshot = mDiskCache.get(key);

			if (snapshot == null)
			{
				return null;
			}
			final InputStream cachedInputStream = snapshot.getInputStream(0);

			if (cachedInputStream != null)
			{

				ois = new ObjectInputStream(cachedInputStream);
				// If the class changed incompatibly since the value was written, readObject throws
				// and the method returns null.
				fileAttributes = (FileAttributes) ois.readObject();
				ois.close();
			}
		} catch (IOException e)
		{
			e.printStackTrace();
		} catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		} finally
		{
			if (snapshot != null)
			{
				snapshot.close();
			}
		}
		return fileAttributes;

	}

	public boolean containsKey(String key)
	{

		boolean contained = false;
		DiskLruCache.Snapshot snapshot = null;
		try
		{
			snapshot = mDiskCache.get(key);
			// Opening a snapshot only to test for null still counts as a read, so it also marks
			// the entry as recently used.
			contained = snapshot != null;
			return contained;
		} catch (IOException e)
		{
			e.printStackTrace();
		} finally
		{
			if (snapshot != null)
			{
				snapshot.close();
			}
		}
		return contained;

	}

	public void clearCache()
	{
		try
		{
			// Closes the cache and removes every file in its directory.
			mDiskCache.delete();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public File getCacheFolder()
	{
		return mDiskCache.getDirectory();
	}

}
