package com.vellarix.vrpbase.application;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.support.v4.util.LruCache;

import com.vellarix.vrpbase.utils.DiskLruFileAttributesCache;
import com.vellarix.vrpbase.utils.FileAttributes;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * The main class for the application
 * It contains routines for accessing static variables and storage
 */
public class VRPApplication extends Application {
    /**
     * 1024 * 1024 * 100 = 104,857,600 bytes, passed as the size limit of the thumbnails disk
     * cache.
     */
    private static final int DISK_CACHE_SIZE = 1024 * 1024 * 100;  // 100MB
    private static final String DISK_CACHE_SUBDIR = "thumbnails";
    private static final Object mDiskCacheLock = new Object();

    private static String         cAppName;             // Name to be used when accessing the user resources
    private static VRPApplication instance;
    private static DiskLruFileAttributesCache mDiskLruCache;
    private static LruCache<String, FileAttributes> memoryCache; // Cache object with parsed files attributes
    /**
     * Starts true so that getFileAttributesFromDiskCache waits until onCreate has created the disk
     * cache.
     */
    private static boolean mDiskCacheStarting = true;

    public static String getAppName() {
        return cAppName;
    }
    public static void setAppName(String pAppName) {
        cAppName = pAppName;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so the static accessors below can be used once onCreate has run. Before that
        // they return null or throw.
        instance = this;

        // A schema change to any RealmObject deletes the whole stored database instead of
        // migrating it. Saved files, marks and favorites are lost.
        RealmConfiguration lRealmConfiguration = new RealmConfiguration.Builder(this)
                .name("vrp-database.realm")
                .deleteRealmIfMigrationNeeded()
                .build();

        // Make this Realm the default
        Realm.setDefaultConfiguration(lRealmConfiguration);

        // Put the memory cache in place
        // Get max available memory, this way it scales according to the device
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // This cache will allocate a maximum of 1/8th of the available memory
        final int cacheSize = maxMemory / 8;
        // Both the limit and sizeOf are in kilobytes. For example, a 256 MB heap gives 262144 KB /
        // 8 = 32768 KB. Entries without a bitmap count as 0, so they never push anything out.
        memoryCache = new LruCache<String, FileAttributes>(cacheSize) {
            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
            protected int sizeOf(String key, FileAttributes fileAttributes) {
                // The cache size will be measured in kilobytes rather than
                // number of items
                if (fileAttributes.getBitmap() == null)
                    return 0;
                else
                    return fileAttributes.getBitmap().getByteCount() / 1024;
            }
        };

        // The disk cache is created before the starting flag is cleared, so a reader that gets
        // past the wait finds it set.
        mDiskLruCache = new DiskLruFileAttributesCache(this, DISK_CACHE_SUBDIR, DISK_CACHE_SIZE);
        mDiskCacheStarting = false;
    }

    /**
     * Checks if the secondary storage is available for write
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Checks if the secondary storage is available for read
     */
    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        // A read-only mount counts as readable but not as writable.
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static Resources getAppResources() {
        return instance.getResources();
    }

    public static int getAppIndentifier(String pType, String pName) {
        // Looks the name up under the package set by setAppName, so that must be called first.
        // getIdentifier returns 0 when nothing matches.
        return instance.getResources().getIdentifier(pName, pType, VRPApplication.getAppName());
    }

    /* ***** Routines around the file attributes caches ***** */

    public static void addFileAttributeToCache(String key, FileAttributes fileAttributes) {
        // Add to memory cache
        if (getFileAttributesFromMemCache(key) == null) {
            // Only the first value for a key is kept. A later call with the same key replaces
            // nothing in either cache.
            memoryCache.put(key, fileAttributes);
        }

        // Also add to disk cache
        synchronized (mDiskCacheLock) {
            if (mDiskLruCache != null && mDiskLruCache.getFileAttributes(key) == null) {
                mDiskLruCache.put(key, fileAttributes);
            }
        }
    }

    public static FileAttributes getFileAttributesFromMemCache(String key) {
        // memoryCache is only created in onCreate. Calls made before that throw.
        return memoryCache.get(key);
    }

    /**
     * Blocks while the disk cache is starting. Interrupts are ignored and the wait resumes.
     * Returns null when there is no disk cache or no entry.
     */
    public static FileAttributes getFileAttributesFromDiskCache(String key) {
        synchronized (mDiskCacheLock) {
            // Wait until the disk cache is initialised
            while (mDiskCacheStarting) {
                try {
                    mDiskCacheLock.wait();
                } catch (InterruptedException e) {
                }
            }
            if (mDiskLruCache != null) {
                return mDiskLruCache.getFileAttributes(key);
            }
        }
        return null;
    }

    public static LruCache<String, FileAttributes> getMemoryCache() {
        return memoryCache;
    }
}
