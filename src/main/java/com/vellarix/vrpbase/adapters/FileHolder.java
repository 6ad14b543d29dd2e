/*
 * Holds the image and text views of one file row, looked up once by resource name, plus a string
 * id and the bitmap loader task attached to the row. FileAdapter writes the id and reads the task,
 * cancelling it when the row leaves the window.
 */
package com.vellarix.vrpbase.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellarix.vrpbase.application.VRPApplication;
import com.vellarix.vrpbase.tasks.VRPBitmapLoaderTask;

/**
 * Clase que recibe los archivos y los muestra en tarjetas
 * Get-Set Image - text
 */
public class FileHolder extends RecyclerView.ViewHolder {

    private ImageView imageView;
    private TextView textView;

    /**
     * Set by FileAdapter to the path-derived key of the file currently bound.
     */
    private String id;

    /**
     * Null until set; FileAdapter checks for null before cancelling it.
     */
    private VRPBitmapLoaderTask task;

    public ImageView getImageView() {

        return imageView;
    }

    public TextView getTextView() {

        return textView;
    }

    public String getId() {

        return id;
    }

    public void setId(String id) {

        this.id = id;
    }

    public VRPBitmapLoaderTask getTask() {
        return task;
    }

    public void setTask(VRPBitmapLoaderTask task) {
        this.task = task;
    }

    public FileHolder(View itemView) {

        super(itemView);

        imageView = (ImageView) itemView.findViewById(VRPApplication.getAppIndentifier("id","IVFile"));
        textView = (TextView) itemView.findViewById(VRPApplication.getAppIndentifier("id","TVFile"));
    }
}
