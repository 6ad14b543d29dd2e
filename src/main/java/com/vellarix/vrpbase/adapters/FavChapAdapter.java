/*
 * Lists saved favourite files from a Realm list, one row per entry, and hands the tapped entry to
 * a delegate as a FileAttributes built on the fly. Rows reuse the file item layout and FileHolder,
 * but only the text view is filled.
 */
package com.vellarix.vrpbase.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellarix.vrpbase.application.VRPApplication;
import com.vellarix.vrpbase.entities.VRPFile;
import com.vellarix.vrpbase.utils.FileAttributes;

import io.realm.RealmList;

import java.io.File;

public class FavChapAdapter extends RecyclerView.Adapter<FileHolder> {

    /**
     * Clase que recibe la lista de favoritos
     */


    private Activity oActivity;
    private RealmList<VRPFile> oFavFileList;
    private OnClickListener oOnClickListener;

    public FavChapAdapter(Activity pActivity, RealmList<VRPFile> pArray, OnClickListener pOnClickListener){

        oActivity = pActivity;
        oFavFileList = pArray;
        this.oOnClickListener = pOnClickListener;
    }

    /**
     * Escuchas los Eventos de clic y los maneja por medio de delegados
     */
    public interface OnClickListener {

        void onFavChapClick(View pView, FileAttributes pFAttributes);
    }

    @Override
    public FileHolder onCreateViewHolder(ViewGroup pParent, int pViewType) {

        // Get layoutinflater :)
        LayoutInflater lLayoutInflater = LayoutInflater.from(pParent.getContext());

        // Load item view from custom xml file
        View lView = lLayoutInflater.inflate(VRPApplication.getAppIndentifier("layout", "file_item"), pParent, false);
        return new FileHolder(lView);
    }

    @Override
    public void onBindViewHolder(FileHolder holder, int position) {
        // A fresh FileAttributes is built on each bind from the stored path; the display name is
        // the stored title, or the last path element when the title is null, e.g. a path ending in
        // clip.mp4 with no title shows clip.mp4.
        final FileAttributes lFileAttributes = new FileAttributes();
        lFileAttributes.setFile(new File(oFavFileList.get(position).getNmPath()));
        lFileAttributes.setNmName(oFavFileList.get(position).getNmTitle() != null ? oFavFileList.get(position).getNmTitle() : lFileAttributes.getFile().getName());
        holder.getTextView().setText(lFileAttributes.getNmName());

        // The click handler captures this bind's attributes, so a recycled row reports the entry
        // it was last bound to; the delegate must be non-null.
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                oOnClickListener.onFavChapClick(v, lFileAttributes);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Size is read from the Realm list on each call, so the list must not be null.
        return oFavFileList.size();
    }
}
