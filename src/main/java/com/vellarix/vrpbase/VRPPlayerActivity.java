package com.vellarix.vrpbase;

import android.os.Bundle;
import android.view.View;

import com.vellarix.vrpbase.application.VRPApplication;
import com.vellarix.vrpbase.entities.VRPFavChapter;

import org.videolan.libvlc.MediaPlayer;

/**
 * The player of the app: a long press on a chapter adds it to the file's favourite chapters.
 */
public class VRPPlayerActivity extends VRPVideoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Also opened straight from a VIEW intent, before the launcher has run.
        VRPApplication.setAppName(getPackageName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onChapterLongClick(View pView, int position) {
        MediaPlayer.Chapter lChapter = getMediaPlayer().getChapters(0)[position];

        oRealm.beginTransaction();
        VRPFavChapter lFavChapter = oRealm.createObject(VRPFavChapter.class);
        lFavChapter.setCdId(getNextFavChapterId());
        lFavChapter.settStart(lChapter.timeOffset);
        lFavChapter.setNmTitle(lChapter.name);
        oVrpFile.getCdFavoriteChapters().add(lFavChapter);
        oRealm.commitTransaction();
        return true;
    }
}
