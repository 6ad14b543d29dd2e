/*
 * Realm-stored favourite chapter of a video: a record keyed by cdId that holds a start time and a
 * title; VRPFile keeps these in its cdFavoriteChapters list.
 */
package com.vellarix.vrpbase.entities;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class VRPFavChapter extends RealmObject {
    /**
     * Realm's primary key, so each chapter needs its own cdId value.
     */
    @PrimaryKey
    private long cdId;
    private long tStart;
    private String nmTitle;

    private static final String ID = "com.vellarix.vrpbase.entities.VRPFavChapter.ID";

    public long getCdId() {
        return cdId;
    }

    public void setCdId(long cdId) {
        this.cdId = cdId;
    }

    public long gettStart() {
        return tStart;
    }

    public void settStart(long tStart) {
        this.tStart = tStart;
    }

    public String getNmTitle() {
        return nmTitle;
    }

    public void setNmTitle(String nmTitle) {
        this.nmTitle = nmTitle;
    }
}
