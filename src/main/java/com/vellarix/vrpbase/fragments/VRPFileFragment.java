/*
 * Shows the video files of one folder in an AutoFitRecyclerView. newInstance puts the folder path
 * and title into the fragment arguments and the click listener into the static field shared with
 * VRPFragment. onCreate rebuilds the File and opens the default Realm, which onDestroy closes.
 * onCreateView calls getFiles, which lists the matching files and adds a VRPFile row for each new
 * path in one transaction; for paths already stored it reuses the saved thumbnail and title.
 * Clicks go to the shared listener.
 */
package com.vellarix.vrpbase.fragments;

import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellarix.vrpbase.adapters.FileAdapter;
import com.vellarix.vrpbase.application.VRPApplication;
import com.vellarix.vrpbase.entities.VRPFile;
import com.vellarix.vrpbase.utils.AutoFitRecyclerView;
import com.vellarix.vrpbase.utils.FileAttributes;
import com.vellarix.vrpbase.utils.VideoFileFilter;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * This fragment is used to display a list of folders and video files to play
 */
public class VRPFileFragment extends VRPFragment implements FileAdapter.OnClickListener {
    private static final String ARG_FILE   = "file";
    private static final String ARG_TITLE  = "title";
    public  static final String TAG = "VRP/VRPFileFragment";

    private File oFile;
    private MediaMetadataRetriever oRetriever = new MediaMetadataRetriever();
    private String oTitle;
    private Realm oRealm;

    // Constructor
    public VRPFileFragment() { // Required empty public constructor
    }

    public static VRPFileFragment newInstance(String pFilePath, String pTitle, OnClickListener pOnClickListener) {
        VRPFileFragment fragment = new VRPFileFragment();

        Bundle args = new Bundle();
        args.putString(ARG_FILE, pFilePath);
        args.putString(ARG_TITLE, pTitle);
        fragment.setArguments(args);
        // The listener goes into a static field, not the Bundle, so every VRPFragment shares the
        // last one set, and it isn't restored from saved arguments.
        oOnClickListener = pOnClickListener;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, oFile, oTitle and oRealm stay null and no options menu is asked for.
        if (getArguments() != null) {
            oFile = new File(getArguments().getString(ARG_FILE));
            oTitle = getArguments().getString(ARG_TITLE);
            oRealm = Realm.getDefaultInstance();
            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // oRealm is only opened when arguments were present, so it may be null here.
        if (oRealm != null) {
            oRealm.close();
        }
    }

    public AutoFitRecyclerView rvFile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View lView = inflater.inflate(VRPApplication.getAppIndentifier("layout", "fragment_file"), container, false);
        getActivity().setTitle(oTitle);

        // Get the list of files
        ArrayList<FileAttributes> lFileList = getFiles();

        // A null list (no matching files, or the folder couldn't be listed) leaves the recycler
        // view without an adapter.
        if (lFileList != null) {
            rvFile = (AutoFitRecyclerView) lView.findViewById(VRPApplication.getAppIndentifier("id", "rvFile"));
            rvFile.setHasFixedSize(true);

            FileAdapter adapter = new FileAdapter(getActivity(), lFileList, this);

            rvFile.setAdapter(adapter);
        }

        return lView;
    }

    /**
     * Scan files and folders and register them in the database.
     * @return an ArrayList of files attributes.
     */
    private ArrayList<FileAttributes> getFiles() {
        // listFiles returns null when oFile can't be listed; reading length then throws, and the
        // catch turns that into null, as for an empty folder.
        File[] lFiles = oFile.listFiles(new VideoFileFilter());
        try {
            if (lFiles.length == 0) {
                return null;
            }
        } catch (Exception e) {
            return null;
        }

        // Sorts by File's natural order, the path name.
        Arrays.sort(lFiles);

        ArrayList<FileAttributes> lFileAttributesList = new ArrayList<>();

        // One write transaction wraps every lookup and insert in the loop and is committed after
        // it.
        oRealm.beginTransaction();

        for(int i = 0; i < lFiles.length; i++) {
            // Create the attributes object
            FileAttributes bFileAttributes = new FileAttributes();
            // Dot-named, hidden and zero-length files get no attributes and no database row.
            if (lFiles[i].getName().startsWith(".") || lFiles[i].isHidden() || lFiles[i].length() == 0)
                continue;

            bFileAttributes.setFile(lFiles[i]);
            bFileAttributes.setNmName(lFiles[i].getName());

            // Check if in the database
            VRPFile lVrpFile = oRealm.where(VRPFile.class).equalTo("nmPath",lFiles[i].getAbsolutePath()).findFirst();

            if (lVrpFile == null) {
                lVrpFile = oRealm.createObject(VRPFile.class);
                // getNextId reads the current max inside this same transaction, so new rows in one
                // pass get ascending ids, e.g. max 4 gives 5, then 6.
                lVrpFile.setCdId(getNextId());
                lVrpFile.setNmPath(lFiles[i].getAbsolutePath());

                oRealm.copyToRealmOrUpdate(lVrpFile);
            } else {
                // For a known path, the stored thumbnail bytes and title take the place of the
                // plain file name.
                if (lVrpFile.getCdThumbnail() != null) {
                    bFileAttributes.setBitmapByteArray(lVrpFile.getCdThumbnail());
                }
                if (lVrpFile.getNmTitle() != null) {
                    bFileAttributes.setNmName(lVrpFile.getNmTitle());
                }
            }

            lFileAttributesList.add(bFileAttributes);
        }

        oRealm.commitTransaction();
        return lFileAttributesList;
    }

    public int getNextId() {

        // Realm's max gives null when there are no VRPFile rows, so the first id is 0; otherwise
        // it is max plus one, e.g. 7 gives 8.
        if (oRealm != null && oRealm.where(VRPFile.class).max("cdId") != null) {
            return oRealm.where(VRPFile.class).max("cdId").intValue() + 1;
        } else {
            return 0;
        }
    }

    @Override
    public boolean onFileLongClick(View pView, FileAttributes pFileAttributes) {
        // The boolean returned by the listener is handed back to the adapter as the long-click
        // result.
        return oOnClickListener.onVRPFileLongClick(pView, pFileAttributes);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(VRPApplication.getAppIndentifier("menu", "menu_main"), menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
}
