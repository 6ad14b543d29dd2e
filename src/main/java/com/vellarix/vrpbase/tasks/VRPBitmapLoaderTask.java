/*
 * Builds a thumbnail bitmap, and sometimes a display title, for a file or folder off the UI
 * thread, caches it under the holder's id, and puts it into the holder's views only if the holder
 * still carries that id. For a folder it uses a same-named .jpg inside it, or else the artwork of
 * the first non-empty video in sorted order that yields one. For a file it asks VLC for the title
 * and artwork, then falls back to a frame rendered by VLC. After display, the title and bitmap are
 * written to the matching Realm record. Both loadThumbnail overloads are static synchronized
 * because they drive the single media player from VRPInstance.
 */
package com.vellarix.vrpbase.tasks;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.vellarix.vrpbase.adapters.FileHolder;
import com.vellarix.vrpbase.application.VRPApplication;
import com.vellarix.vrpbase.entities.VRPFile;
import com.vellarix.vrpbase.utils.FileAttributes;
import com.vellarix.vrpbase.utils.VRPInstance;
import com.vellarix.vrpbase.utils.VideoFileFilter;

import io.realm.Realm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.videolan.libvlc.Media;
import org.videolan.libvlc.util.VLCUtil;

public class VRPBitmapLoaderTask extends AsyncTask<FileAttributes, Void, FileAttributes> {

    /**
     * A weak reference does not keep the holder reachable, so a pending task does not pin a
     * discarded view.
     */
    private final WeakReference<FileHolder> oFileHolderReference;
    private Activity                        oActivity;
    private File                            oFile;
    /**
     * Captured at construction, this id is the cache key and is compared with the holder's current
     * id when the result arrives.
     */
    private String                          oTag;
    private Realm                           oRealm;
    /**
     * Target edge in pixels, used both for sampling and for the VLC frame size.
     */
    private final static int                SIZE = 250;

    public VRPBitmapLoaderTask(Activity pActivity, FileHolder pFileHolder, File pFile) {
        super();
        oFileHolderReference = new WeakReference<>(pFileHolder);
        oActivity   = pActivity;
        oFile       = pFile;
        oTag        = pFileHolder.getId();
    }

    @Override
    protected FileAttributes doInBackground(FileAttributes... params) {
        if (isCancelled()) return null;

        MediaMetadataRetriever lRetriever = new MediaMetadataRetriever();

        if (oFileHolderReference == null){
            return null;
        }

        if (params[0].getFile().isDirectory() == true){
            Bitmap bBitmap;
            // The folder cover is expected as "<folder>/<folderName>.jpg", for example
            // "Movies/Movies.jpg".
            File bImageFile = new File(params[0].getFile(), params[0].getFile().getName() + ".jpg");

            if (bImageFile.exists() == true){
                bBitmap = BitmapFactory.decodeFile(bImageFile.getAbsolutePath());

                if (bBitmap == null) return null;

                ByteArrayOutputStream bStream = new ByteArrayOutputStream();

                // The full bitmap is re-encoded to bytes so the byte-array sampler can shrink it
                // toward SIZE.
                bBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bStream);

                bBitmap = decodeSampledBitmapFromByteArray(bStream.toByteArray(), SIZE, SIZE);

                params[0].setBitmap(bBitmap);

                VRPApplication.addFileAttributeToCache(oTag, params[0]);

                return params[0];
            }else{
                File[] bFiles = params[0].getFile().listFiles(new VideoFileFilter());

                if (bFiles == null) return null;

                // Sorting gives a fixed order by path, so the same video's artwork is picked on
                // every run.
                Arrays.sort(bFiles);

                for (int i = 0; i < bFiles.length; i++) {
                    if(bFiles[i].isDirectory() == false){
                        if (bFiles[i].length() == 0)continue;

                        // This returns null when VLC reports no artwork or it cannot be decoded,
                        // and the loop then tries the next video.
                        bBitmap = VRPBitmapLoaderTask.loadThumbnail(bFiles[i]);

                        if (bBitmap == null){
                            continue;
                        }

                        params[0].setBitmap(bBitmap);

                        VRPApplication.addFileAttributeToCache(oTag, params[0]);

                        return params[0];
                    }
                }

                // When no video gives a cover, null makes onPostExecute leave the holder as it is.
                return null;
            }
        }else{
            if (oFile.length() == 0) return null;

            if (isCancelled()) return null;

            byte[] lByteArray;

            lRetriever.setDataSource(oFile.getAbsolutePath());

            // This fills in the VLC title and, when artwork exists, the bitmap on params[0].
            VRPBitmapLoaderTask.loadThumbnail(params[0]);

            Bitmap bBitmap = params[0].getBitmap();

            // A missing or 1x1 bitmap counts as no artwork, so VLC renders a SIZE×SIZE frame
            // instead.
            if ((bBitmap == null)||((bBitmap.getHeight() == 1)&&(bBitmap.getWidth() == 1))) {
                lByteArray = VLCUtil.getThumbnail(VRPInstance.get(), Uri.fromFile(oFile), SIZE, SIZE);

                if (lByteArray == null) return null;

                bBitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);

                // The bytes are copied raw into ARGB_8888, so they must hold at least 250*250*4 =
                // 250000 bytes, or copyPixelsFromBuffer throws.
                bBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(lByteArray));

                params[0].setBitmap(bBitmap);
            }

            // Only when the name still equals the file name does the container's title metadata
            // replace it, and only if that title is non-empty.
            if (params[0].getNmName().equals(params[0].getFile().getName()) == true){
                String lTitle = lRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);

                if ((lTitle != null)&&(!lTitle.isEmpty())){
                    params[0].setNmName(lTitle);
                }
            }
            
            VRPApplication.addFileAttributeToCache(oTag, params[0]);

            return params[0];
        }
    }

    /*
     * Parses the media with VLC to read its title and, when available,
     * its cover art into the given attributes.
     */
    private static synchronized void loadThumbnail(FileAttributes pFileAttributes) {
        String lArtworkURL;

        Media bMedia = new Media(VRPInstance.get(), Uri.fromFile(pFileAttributes.getFile()));

        // The media is set on the shared player and read back through getMedia(), which is why the
        // class lock serializes these calls.
        VRPInstance.getMediaPlayer().setMedia(bMedia);

        bMedia.parse();

        lArtworkURL = VRPInstance.getMediaPlayer().getMedia().getMeta(Media.Meta.ArtworkURL);

        pFileAttributes.setNmName(VRPInstance.getMediaPlayer().getMedia().getMeta(Media.Meta.Title));

        Log.i("task", VRPInstance.getMediaPlayer().getMedia().getMeta(Media.Meta.Title));

        bMedia.release();

        // Without artwork the attributes' existing bitmap is left unchanged.
        if (lArtworkURL != null) {
            pFileAttributes.setBitmap(readCoverBitmap(VRPInstance.getMediaPlayer().getMedia().getMeta(Media.Meta.ArtworkURL), SIZE, SIZE));
        }
    }

    /**
     * Runs on the UI thread after display and finds the record by absolute path. The transaction
     * is committed even when no record matches. The bitmap must be non-null, or compress throws.
     */
    private synchronized void loadBitmapToDatabase(FileAttributes pFileAttributes) {
        oRealm = Realm.getDefaultInstance();

        oRealm.beginTransaction();

        VRPFile lVrpFile = oRealm.where(VRPFile.class).equalTo("nmPath", pFileAttributes.getFile().getAbsolutePath()).findFirst();

        if (lVrpFile != null){
            lVrpFile.setNmTitle(pFileAttributes.getNmName());

            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            pFileAttributes.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, bos);

            byte[] byteArray = bos.toByteArray();

            if (byteArray != null){
                Log.i("loadBitmap", pFileAttributes.getFile().getAbsolutePath());

                lVrpFile.setCdThumbnail(byteArray);
            }
        }

        oRealm.commitTransaction();

        oRealm.close();
    }

    @Override
    protected void onPostExecute(final FileAttributes fileAttributes) {
        // A cancelled task or an empty result leaves the holder showing whatever it had.
        if (isCancelled() == true) return;

        if (fileAttributes == null) return;

        super.onPostExecute(fileAttributes);

        if (oFileHolderReference != null) {
            final FileHolder lHolder = oFileHolderReference.get();

            if (lHolder != null) {
                // A holder rebound to another file since the task started has a different id, so
                // the stale bitmap is dropped.
                if (oTag.equals(lHolder.getId()) == true) {
                    // onPostExecute already runs on the UI thread, so runOnUiThread runs this at
                    // once.
                    oActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lHolder.getImageView().setImageDrawable(
                                    new BitmapDrawable(VRPApplication.getAppResources(), fileAttributes.getBitmap()));

                            if (fileAttributes.isLoadTitleEnable() == true) {
                                lHolder.getTextView().setText(fileAttributes.getNmName());
                            }

                            loadBitmapToDatabase(fileAttributes);
                        }
                    });
                }
            }
        }
    }

    /**
     * Returns only the artwork bitmap, or null when the media has none.
     */
    private static synchronized Bitmap loadThumbnail(File pFile) {
        String lArtworkURL;

        Media bMedia = new Media(VRPInstance.get(), Uri.fromFile(pFile));

        VRPInstance.getMediaPlayer().setMedia(bMedia);

        bMedia.parse();

        lArtworkURL = VRPInstance.getMediaPlayer().getMedia().getMeta(Media.Meta.ArtworkURL);

        bMedia.release();

        return readCoverBitmap(lArtworkURL, SIZE, SIZE);
    }

    /**
     * Two passes: the first reads only the dimensions, the second decodes with the power-of-two
     * sample size derived from them.
     */
    public static Bitmap decodeSampledBitmapFromByteArray(byte[] byteArray, int reqWidth,
                                                          int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;

        BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
    }

    /**
     * Returns the largest power of two that keeps both halved sides above the request. For
     * 1000×800 at 250: 500>250 and 400>250 gives 2, then 250>250 fails, so it returns 2 and the
     * decode is 500×400.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {

        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image already within the requested size decodes at full size with 1.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    private static Bitmap readCoverBitmap(String path, int width, int height) {
        Bitmap cover = null;

        Log.i("teste", "path=" + path);

        if (path == null)
            return null;

        // Percent escapes are decoded, so "%20" becomes a space, before the path is used as a file
        // name.
        path = Uri.decode(path);

        if (path.startsWith("file://"))
            path = path.substring(7);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // A zero size means the header could not be decoded, and null is returned.
        if (options.outWidth > 0 && options.outHeight > 0) {

            Log.i("resolution", "options.outWidth=" + options.outWidth);

            options.inSampleSize = calculateInSampleSize(options, width, height);

            Log.i("resolution", "options.inSampleSize=" + options.inSampleSize);

            options.inJustDecodeBounds = false;

            try {
                Log.i("teste", path);
                Bitmap bigCover = BitmapFactory.decodeFile(path, options);

                // After decoding, outWidth and outHeight hold the decoded size. For 1000×500 at
                // 250×250 the height becomes 250*500/1000 = 125, giving 250×125.
                if (options.outWidth > options.outHeight) {
                    height = (int) ((double) height * options.outHeight / options.outWidth);
                } else {
                    width = (int) ((double) width * options.outWidth / options.outHeight);
                }

                cover = Bitmap.createScaledBitmap(bigCover, width, height, false);

            } catch (OutOfMemoryError e) {
                return null;
            } finally {
                File tmpFile    = new File(path);

                // Only the copy in the app's cache goes: a cover found beside the media is the user's.
                if (path.startsWith(VRPApplication.getAppContext().getCacheDir().getPath() + File.separator)) tmpFile.delete();
            }
        }

        return cover;
    }
}
