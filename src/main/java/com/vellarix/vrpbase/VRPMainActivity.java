package com.vellarix.vrpbase;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.vellarix.vrpbase.application.VRPApplication;
import com.vellarix.vrpbase.entities.VRPFile;
import com.vellarix.vrpbase.fragments.VRPFileFragment;
import com.vellarix.vrpbase.fragments.VRPFragment;
import com.vellarix.vrpbase.fragments.VRPMainFragment;
import com.vellarix.vrpbase.utils.FileAttributes;

import io.realm.Realm;

/**
 * Launcher activity: shows the home screen, opens folders in place and videos in the player.
 */
public class VRPMainActivity extends AppCompatActivity implements VRPFragment.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Resources are looked up by name in this package, from the first fragment on.
        VRPApplication.setAppName(getPackageName());
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, VRPMainFragment.newInstance(this)).commit();
        }
    }

    @Override
    public void onVRPFileClick(View pView, FileAttributes pFileAttributes) {
        if (pFileAttributes.getFile().isDirectory()) {
            // Back returns to the list that was shown before.
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, VRPFileFragment.newInstance(pFileAttributes.getFile().getAbsolutePath(), pFileAttributes.getNmName(), this))
                    .addToBackStack(null).commit();
        } else {
            // A plain file starts at -1, so the player resumes the stored position; a favourite
            // chapter starts at the chapter.
            Intent lIntent = new Intent(this, VRPPlayerActivity.class);
            lIntent.putExtra("FILE_PATH", pFileAttributes.getFile().getAbsolutePath());
            lIntent.putExtra("TIME_INIT", pFileAttributes.getStart());
            startActivity(lIntent);
        }
    }

    @Override
    public boolean onVRPFileLongClick(View pView, FileAttributes pFileAttributes) {
        Realm lRealm = Realm.getDefaultInstance();
        lRealm.beginTransaction();
        lRealm.where(VRPFile.class).equalTo("nmPath", pFileAttributes.getFile().getAbsolutePath()).findFirst().setIsFavorite(true);
        lRealm.commitTransaction();
        lRealm.close();
        return true;
    }
}
