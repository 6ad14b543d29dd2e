/*
 * Shows a list of files as rows with a name and an image, and starts a background loader task for
 * each row as it is bound. Clicks and long clicks on a row go to the delegate with that row's
 * FileAttributes. The list can be swapped with updateList, and when a holder's view leaves the
 * window the task stored on it is cancelled.
 */
package com.vellarix.vrpbase.adapters;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellarix.vrpbase.application.VRPApplication;
import com.vellarix.vrpbase.tasks.VRPCacheLoaderTask;
import com.vellarix.vrpbase.utils.FileAttributes;
import com.vellarix.vrpbase.utils.Util;

import java.util.ArrayList;

/**
 * Clase que recibe la lista de archivos y la muestra
 * Get-set-notifydatatsetchanged
 */
public class FileAdapter extends RecyclerView.Adapter<FileHolder> {

    private ArrayList<FileAttributes> oFileAttributesList;
    private FileAdapter.OnClickListener oOnClickListener;
    private Activity oActivity;

    /**
     * Constructor
     * @param pActivty
     * @param pArray
     * @param pOnClickListener
     */
    public FileAdapter(Activity pActivty, ArrayList<FileAttributes> pArray, FileAdapter.OnClickListener pOnClickListener){

        oFileAttributesList = pArray;
        oOnClickListener = pOnClickListener;
        oActivity = pActivty;
    }

    /**
     * Escuchas los Eventos de clic y los maneja por medio de delegados
     */
    public interface OnClickListener {

        void onFileClick(View pView, FileAttributes pFAttributes);
        boolean onFileLongClick(View pView, FileAttributes pFAttributes);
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
    public void onViewDetachedFromWindow(FileHolder vHolder) {
        super.onViewDetachedFromWindow(vHolder);
        // Cancels with interruption whatever task the holder currently stores, so work for rows
        // scrolled off screen does not go on; holders with no task are skipped.
        if (vHolder.getTask() != null) {
            vHolder.getTask().cancel(true);
        }
    }

    /**
     * Update para lista de archivos
     * @param pArray
     */
    public void updateList(ArrayList<FileAttributes> pArray){
        // The new list replaces the reference rather than copying into the old one, and the full
        // refresh rebinds every visible row.
        oFileAttributesList = pArray;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(FileHolder holder, final int position) {

        holder.getTextView().setText(oFileAttributesList.get(position).getNmName());
        // The key is derived from the file's absolute path, stored on the holder and as the image
        // view's tag, and handed to the loader task.
        String lKey = Util.hashKeyForDisk(oFileAttributesList.get(position).getFile().getAbsolutePath());

        holder.setId(lKey);
        // Resetting to the placeholder drawable first keeps a recycled row from showing the image
        // of the file it showed before.
        holder.getImageView().setImageResource(VRPApplication.getAppIndentifier("drawable", "file_bg"));
        holder.getImageView().setTag(lKey);

        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                oOnClickListener.onFileClick(v, oFileAttributesList.get(position));
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener(){

            @Override
            public boolean onLongClick(View v) {

                // The delegate's return value is passed back, deciding whether the long press is
                // consumed.
                return oOnClickListener.onFileLongClick(v, oFileAttributesList.get(position));
            }
        });

        // A new task is created and started on every bind, including rebinds of the same row.
        VRPCacheLoaderTask lTask = new VRPCacheLoaderTask(oActivity, oFileAttributesList.get(position), holder, lKey);

        // From Honeycomb on, plain execute runs tasks one at a time, so the thread pool executor
        // is used to load rows in parallel; older versions fall back to execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            lTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else {

            lTask.execute();
        }
    }

    @Override
    public int getItemCount() {
        return oFileAttributesList.size();
    }
}
