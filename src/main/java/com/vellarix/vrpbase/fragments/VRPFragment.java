/*
 * Base for the app's fragments. It passes the adapter's short clicks to one OnClickListener kept
 * in a static field, so whichever listener was set last serves every fragment instance.
 */
package com.vellarix.vrpbase.fragments;

import android.support.v4.app.Fragment;
import android.view.View;

import com.vellarix.vrpbase.adapters.FileAdapter;
import com.vellarix.vrpbase.utils.FileAttributes;

/**
 * Base class for all the fragments of that app
 */
public abstract class VRPFragment extends Fragment implements FileAdapter.OnClickListener {
    protected static OnClickListener oOnClickListener;

    @Override
    public void onFileClick(View pView, FileAttributes pFileAttributes) {
        oOnClickListener.onVRPFileClick(pView, pFileAttributes);
    }

    /**
     * Implemented outside these fragments to receive file clicks; the long-click method's boolean
     * goes back to the adapter.
     */
    public interface OnClickListener {
        void onVRPFileClick(View pView, FileAttributes pFileAttributes);

        boolean onVRPFileLongClick(View pView, FileAttributes pFileAttributes);
    }
}
