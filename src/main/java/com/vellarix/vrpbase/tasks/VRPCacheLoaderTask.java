/*
 * Supplies a thumbnail for a list holder from the cheapest available source: the attributes' own
 * bitmap, the memory cache by key, the disk cache, then stored bytes decoded toward 160 pixels.
 * When none of these exists, it starts a VRPBitmapLoaderTask and records it on the holder. Any
 * result is applied only while the holder's image view tag still equals the key.
 */
package com.vellarix.vrpbase.tasks;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.vellarix.vrpbase.adapters.FileHolder;
import com.vellarix.vrpbase.application.VRPApplication;
import com.vellarix.vrpbase.utils.FileAttributes;

import java.lang.ref.WeakReference;

public class VRPCacheLoaderTask extends AsyncTask<Void, Void, FileAttributes> {
    private final WeakReference<FileHolder> oFileHolderReference;
    private Activity    oActivity;
    private FileAttributes  oFileAttributes;
    /**
     * Serves as the cache lookup key and is matched against the image view's tag before anything
     * is shown.
     */
    private String      key;

    public VRPCacheLoaderTask(Activity pActivity, FileAttributes pFileAttributes, FileHolder pFileHolder, String key) {
        super();

        oFileHolderReference = new WeakReference<>(pFileHolder);
        oActivity           = pActivity;
        oFileAttributes     = pFileAttributes;
        this.key            = key;
    }

    @Override
    protected FileAttributes doInBackground(Void... params) {
        FileAttributes  lMemFileAttributes;
        FileAttributes  lDiskFileAttributes;
        Bitmap          lBitmap;

        // With the holder gone, onPostExecute also returns early, so no loader is started.
        if ((oFileHolderReference == null)||(oFileHolderReference.get() == null)) return null;

        if (oFileAttributes.getBitmap() != null){
            lMemFileAttributes = oFileAttributes;
        }else{
            lMemFileAttributes = VRPApplication.getFileAttributesFromMemCache(key);

            if (lMemFileAttributes == null){

                lDiskFileAttributes = VRPApplication.getFileAttributesFromDiskCache(key);

                if (lDiskFileAttributes == null){

                    // The bitmap is known to be null here, so this only needs the stored byte
                    // array.
                    if ((oFileAttributes.getBitmap() == null)&&(oFileAttributes.getBitmapByteArray() != null)){
                        lBitmap = VRPBitmapLoaderTask.decodeSampledBitmapFromByteArray(oFileAttributes.getBitmapByteArray(),
                                                                                    160,
                                                                                    160);

                        oFileAttributes.setBitmap(lBitmap);

                        lMemFileAttributes = oFileAttributes;
                    }else{
                        return null;
                    }
                }else{
                    lMemFileAttributes = lDiskFileAttributes;
                }
            }
        }

        return lMemFileAttributes;
    }

    @Override
    protected void onPostExecute(final FileAttributes fileAttributes) {
        super.onPostExecute(fileAttributes);

        if ((oFileHolderReference == null)||(oFileHolderReference.get() == null)) return;

        // A tag mismatch means the view now shows another item, so neither the result nor a
        // fallback loader is applied.
        if (key.equals(oFileHolderReference.get().getImageView().getTag()) == false) return;

        if (fileAttributes != null){
            oActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    oFileHolderReference.get().getImageView().setImageBitmap(fileAttributes.getBitmap());

                    // The title flag is read from the attributes given to the constructor, not
                    // from the cached ones.
                    if (oFileAttributes.isLoadTitleEnable() == true) {
                        oFileHolderReference.get().getTextView().setText(fileAttributes.getNmName());
                    }
                }
            });
        }else{
            // With nothing cached, a full loader runs on the same attributes. execute returns the
            // task itself, which the holder keeps.
            oFileHolderReference.get().setTask((VRPBitmapLoaderTask) new VRPBitmapLoaderTask(oActivity, oFileHolderReference.get(), oFileAttributes.getFile()).execute(oFileAttributes));
        }
    }
}
