/*
 * Builds the home screen as three horizontal lists: storage locations, files marked as favorite,
 * and saved favorite chapters. It lets the user edit or remove favorites from these lists. A
 * single Realm instance, opened in onCreate and closed in onDestroy, backs both the favorite
 * queries and the edits, so every query and write here must run between those two calls.
 * onCreateView binds the lists and calls loadAdapters, which fills each list through a FileAdapter
 * that reports long clicks back to this fragment. A confirmed action from those long clicks writes
 * to Realm and then refreshes the matching adapter.
 */
package com.vellarix.vrpbase.fragments;

import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellarix.vrpbase.adapters.FileAdapter;
import com.vellarix.vrpbase.application.VRPApplication;
import com.vellarix.vrpbase.entities.VRPFavChapter;
import com.vellarix.vrpbase.entities.VRPFile;
import com.vellarix.vrpbase.utils.AndroidDevices;
import com.vellarix.vrpbase.utils.FileAttributes;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;

/**
 * Passes itself to each FileAdapter, so long clicks on any of the three lists arrive in
 * onFileLongClick, which tells the lists apart by the clicked view's parent.
 */
public class VRPMainFragment extends VRPFragment implements FileAdapter.OnClickListener {
    /**
     * Log tag used when listing storage directories in getDevices.
     */
    public static final String TAG = "VRP/VRPMainFragment";
    /**
     * Bound in onCreateView; onFileLongClick compares a clicked view's parent against rvFavFile
     * and rvFavChap to pick the action.
     */
    public RecyclerView rvFavFile, rvFavChap, rvDevices;
    /**
     * Kept as fields, unlike the devices adapter, so the long-click handlers can refresh the
     * favorite lists after a Realm write.
     */
    public FileAdapter favFileAdapter, favChapterAdapter;
    /**
     * Opened in onCreate and closed in onDestroy; all queries and transactions in this fragment go
     * through it, so none may run after onDestroy.
     */
    private Realm oRealm;
    /*
        Empty constructor
     */
    public VRPMainFragment(){}

    /**
     * Return a new instance of VRPMainFragment.
     * @param pOnClickListener Custom implementation of the OnCLickListener interface.
     * @return New instance of the VRPMainFragment.
     */
    public static VRPMainFragment newInstance(OnClickListener pOnClickListener){
        // Android recreates fragments through the public no-argument constructor, so the listener
        // is set on the inherited field after construction rather than passed to a constructor.
        VRPMainFragment fragment = new VRPMainFragment();
        fragment.oOnClickListener = pOnClickListener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened here because onCreate runs before onCreateView, so the queries made by
        // loadAdapters already have an open Realm.
        oRealm  = Realm.getDefaultInstance();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the instance opened in onCreate; each getDefaultInstance call needs a matching
        // close.
        oRealm.close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout, string and view ids are looked up by name through
        // VRPApplication.getAppIndentifier instead of generated R constants, so each name used
        // here has to exist in the app's resources.
        View lView = inflater.inflate(VRPApplication.getAppIndentifier("layout","fragment_main"), container, false);
        getActivity().setTitle(VRPApplication.getAppIndentifier("string","app_name"));

        // Binds the UI elements from the layout file to the variables on here.
        rvDevices = (RecyclerView) lView.findViewById(VRPApplication.getAppIndentifier("id","rvDevices"));
        rvFavFile = (RecyclerView) lView.findViewById(VRPApplication.getAppIndentifier("id","rvFavFile"));
        rvFavChap = (RecyclerView) lView.findViewById(VRPApplication.getAppIndentifier("id","rvFavChap"));

        // Loads the adapters with items to fill the recycle views.
        loadAdapters();

        return lView;
    }

    /**
     * Gives each of the three lists a horizontal LinearLayoutManager and a new FileAdapter filled
     * from getDevices, getFavFiles or getFavChapters. It reads Realm through oRealm, so it must
     * run after onCreate, and it re-queries every list each time it is called.
     */
    public void loadAdapters(){
        // RecyclerView  - Devices
        rvDevices.setHasFixedSize(true);

        // Use a linear layout manager
        LinearLayoutManager lDevicesLayoutManager = new LinearLayoutManager(getActivity());
        // Horizontal orientation makes each list scroll sideways as a single row of items.
        lDevicesLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvDevices.setLayoutManager(lDevicesLayoutManager);

        // Specify an adapter
        rvDevices.setAdapter(new FileAdapter(getActivity(), getDevices(), this));

        // Favorite Tracks
        rvFavFile.setHasFixedSize(true);

        // Use a linear layout manager
        LinearLayoutManager lFavFileLayoutManager = new LinearLayoutManager(getActivity());
        lFavFileLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvFavFile.setLayoutManager(lFavFileLayoutManager);

        // Specify an adapter
        favFileAdapter = new FileAdapter(getActivity(), getFavFiles(), this);
        // Only the two favorite adapters are kept; the handlers later call updateList on them to
        // replace their contents after a removal.
        rvFavFile.setAdapter(favFileAdapter);


        // Favorite Intervals Adapters
        rvFavChap.setHasFixedSize(true);

        // Use a linear layout manager
        LinearLayoutManager lFavChapLayoutManager = new LinearLayoutManager(getActivity());
        lFavChapLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvFavChap.setLayoutManager(lFavChapLayoutManager);

        // Specify an adapter

        favChapterAdapter = new FileAdapter(getActivity(), getFavChapters(), this);
        rvFavChap.setAdapter(favChapterAdapter);
    }

    /**
     * Get a list of favorite chapters.
     * @return ArrayList composed of 'FileAttributes' object.
     */
    private ArrayList<FileAttributes> getFavChapters() {
        // Sorting by cdId fixes the order of the chapter row, so the order stays the same across
        // reloads after an edit or removal.
        RealmResults<VRPFavChapter> lVrpFavChapterResults= oRealm.where(VRPFavChapter.class).findAllSorted("cdId");
        final ArrayList<FileAttributes> lFileAttributesList = new ArrayList<>();
        for(final VRPFavChapter bItem : lVrpFavChapterResults){
            // Finds the file whose cdFavoriteChapters list contains this chapter's cdId; that
            // file's stored path becomes the File the chapter item points at.
            VRPFile lVrpFile = oRealm.where(VRPFile.class).equalTo("cdFavoriteChapters.cdId", bItem.getCdId()).findFirst();
            File bFile = new File(lVrpFile.getNmPath());
            FileAttributes bFileAttributes = new FileAttributes();
            // cdId is the key the edit and remove handlers later use to find this chapter again in
            // Realm.
            bFileAttributes.setCdId(bItem.getCdId());
            bFileAttributes.setFile(bFile);
            bFileAttributes.setNmName(bItem.getNmTitle());
            // Title loading is disabled for chapter items, which instead carry the stored chapter
            // title set above and the chapter start from gettStart.
            bFileAttributes.setIsLoadTitleEnable(false);
            bFileAttributes.setStart(bItem.gettStart());
            lFileAttributesList.add(bFileAttributes);
        }
        return lFileAttributesList;
    }

    private ArrayList<FileAttributes> getFavFiles() {
        // Unlike chapter items, favorite file items carry no cdId; the remove handler finds their
        // record by absolute path instead. Results come in Realm's default order because no sort
        // is given.
        RealmResults<VRPFile> lVrpFileResults = oRealm.where(VRPFile.class).equalTo("isFavorite", true).findAll();
        final ArrayList<FileAttributes> lFileAttributesList = new ArrayList<>();
        for(final VRPFile bItem : lVrpFileResults){
            FileAttributes bFileAttributes = new FileAttributes();
            File bFile = new File(bItem.getNmPath());
            bFileAttributes.setFile(bFile);
            // The displayed name is the last path segment, e.g. /music/a.mp3 becomes a.mp3.
            bFileAttributes.setNmName(bFile.getName());
            lFileAttributesList.add(bFileAttributes);
        }
        return lFileAttributesList;
    }

    /**
     * Get a list of devices.
     * @return ArrayList composed of 'FileAttributes' object.
     */
    private ArrayList<FileAttributes> getDevices() {
        final ArrayList<FileAttributes> lFileAttributesList = new ArrayList<>();
        ArrayList<String> lDeviceDirectories = AndroidDevices.getStorageDirectories();
        for(final String bItem : lDeviceDirectories){
            File bFile = new File(bItem);
            // Paths whose File.length() is 0 are skipped; java.io.File also reports 0 for a path
            // that does not exist.
            if (bFile.length() != 0) {
                FileAttributes bFileAttributes = new FileAttributes();
                bFileAttributes.setFile(new File(bItem));
                Log.i(TAG, bItem);
                // Classifies by the upper-cased last path segment. For example,
                // /storage/emulated/0 gives 0 and /mnt/sdcard gives SDCARD, and both are shown as
                // internal memory. /mnt/usbdisk2 gives USBDISK2, which matches the USB prefix. Any
                // other name is treated as an SD card.
                String bFileName = bFile.getName().toUpperCase();
                if (bFileName.equals("SDCARD") || bFileName.equals("0") || bFileName.equals("SDCARD0")) {
                    bFileAttributes.setNmName(getString(VRPApplication.getAppIndentifier("string", "internal_memory")));
                    bFileAttributes.setBitmap(BitmapFactory.decodeResource(VRPApplication.getAppResources(), VRPApplication.getAppIndentifier("drawable", "ic_internal_color")));
                } else if (bFileName.startsWith(("USBDISK"))) {
                    bFileAttributes.setNmName(getString(VRPApplication.getAppIndentifier("string", "usb")));
                    bFileAttributes.setBitmap(BitmapFactory.decodeResource(VRPApplication.getAppResources(), VRPApplication.getAppIndentifier("drawable", "ic_usb")));
                }else {
                    bFileAttributes.setNmName(getString(VRPApplication.getAppIndentifier("string", "sd_card")));
                    bFileAttributes.setBitmap(BitmapFactory.decodeResource(VRPApplication.getAppResources(), VRPApplication.getAppIndentifier("drawable", "ic_sd_storage_color")));
                }
                lFileAttributesList.add(bFileAttributes);
            }
        }
        return lFileAttributesList;
    }

    @Override
    public boolean onFileLongClick(final View pView, final FileAttributes pFileAttributes) {
        // A Handler made with no arguments posts to the looper of the calling thread, so the
        // dialog or menu is built on a later turn of that thread's message loop, after this
        // callback has returned.
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // RecyclerView item views are direct children of their RecyclerView, so the parent
                // tells which list was long-clicked; a view from rvDevices matches neither check
                // and nothing happens.
                if (pView.getParent() == rvFavFile) {
                    new AlertDialog.Builder(getContext())
                            .setTitle(VRPApplication.getAppIndentifier("string", "remove_from_favorites_title"))
                            .setMessage(VRPApplication.getAppIndentifier("string","remove_from_favorites"))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The write must sit inside a transaction; the record is
                                    // matched by the absolute path of the item's File, which
                                    // getFavFiles built from the stored nmPath.
                                    oRealm.beginTransaction();
                                    VRPFile lVrpFile = oRealm.where(VRPFile.class).equalTo("nmPath", pFileAttributes.getFile().getAbsolutePath()).findFirst();
                                    lVrpFile.setIsFavorite(false);
                                    oRealm.commitTransaction();

                                    // Re-queries the favorites so the file that is no longer a
                                    // favorite drops out of the row.
                                    favFileAdapter.updateList(getFavFiles());
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                }
                if(pView.getParent() == rvFavChap) {
                    // The menu is anchored to the clicked item; its entries are told apart below
                    // by comparing the chosen item's id with the editFavChap and removeFavChap ids
                    // looked up by name.
                    PopupMenu popup = new PopupMenu(getActivity(), pView);
                    popup.getMenuInflater().inflate(VRPApplication.getAppIndentifier("menu","fav_chap_menu"), popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if(item.getItemId() == VRPApplication.getAppIndentifier("id","editFavChap")){
                                // Builds the dialog body in code as a label and a text field, side
                                // by side, with the field prefilled with the chapter's current
                                // title.
                                final EditText input = new EditText(getActivity());
                                TextView lTextView = new TextView(getActivity());
                                lTextView.setText(VRPApplication.getAppIndentifier("string", "name"));
                                input.setText(pFileAttributes.getNmName());
                                LinearLayout lLayout = new LinearLayout(getActivity());
                                lLayout.setOrientation(LinearLayout.HORIZONTAL);
                                lLayout.addView(lTextView);
                                lLayout.addView(input);

                                // Weight 1.0 lets the text field take the width the label leaves
                                // over. Margins are in pixels, so the field's rightMargin and the
                                // label's leftMargin each keep 30 px between the view and the
                                // dialog edge.
                                final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                        1.0f
                                );

                                lp.rightMargin = 30;

                                final LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT
                                );

                                lp2.leftMargin = 30;


                                input.setLayoutParams(lp);
                                lTextView.setLayoutParams(lp2);

                                new AlertDialog.Builder(getActivity())
                                        .setTitle(VRPApplication.getAppIndentifier("string", "edit_favorite_track_title"))
                                        .setView(lLayout)
                                        .setPositiveButton(VRPApplication.getAppIndentifier("string", "change"), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                oRealm.beginTransaction();

                                                // The chapter is found by the cdId that
                                                // getFavChapters stored in the item, and its title
                                                // is overwritten with the text field's content,
                                                // which may be empty.
                                                VRPFavChapter lFavChapter = oRealm.where(VRPFavChapter.class).equalTo("cdId", pFileAttributes.getCdId()).findFirst();
                                                Log.i("teste", "cdId=" + pFileAttributes.getCdId());
                                                lFavChapter.setNmTitle(input.getText().toString());
                                                oRealm.commitTransaction();
                                                // The item object is updated in place and the
                                                // adapter redrawn instead of re-querying Realm, so
                                                // the new title shows without rebuilding the list.
                                                pFileAttributes.setNmName(input.getText().toString());
                                                favChapterAdapter.notifyDataSetChanged();
                                            }
                                        })
                                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }).show();
                            }
                            if (item.getItemId() == VRPApplication.getAppIndentifier("id","removeFavChap")){
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(VRPApplication.getAppIndentifier("string", "remove_track_from_favorites_title"))
                                        .setMessage(VRPApplication.getAppIndentifier("string","remove_track_from_favorites"))
                                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                oRealm.beginTransaction();

                                                // Deletes the chapter record inside the transaction,
                                                // then reloads the list from Realm so the removed
                                                // chapter drops out of the row.
                                                VRPFavChapter lFavChapter = oRealm.where(VRPFavChapter.class).equalTo("cdId", pFileAttributes.getCdId()).findFirst();
                                                lFavChapter.removeFromRealm();
                                                oRealm.commitTransaction();

                                                favChapterAdapter.updateList(getFavChapters());
                                                favChapterAdapter.notifyDataSetChanged();
                                            }
                                        })
                                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }).show();
                            }
                            // Returning false reports the menu click as not consumed by this
                            // listener.
                            return false;
                        }
                    });
                    popup.show();
                }
            }
        });

        // Returns before the posted work runs, so the long click is reported as not consumed
        // whatever the user later chooses.
        return false;
    }
}
