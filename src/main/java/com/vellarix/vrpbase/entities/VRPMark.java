/*
 * Realm-stored mark on a video's timeline, with an id, a name, a colour id and a start and end
 * time; VRPFile holds its marks in a RealmList. Nothing here checks that tEnd comes after tStart,
 * so code that builds marks has to keep that order itself.
 */
package com.vellarix.vrpbase.entities;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Identify a time position in a video
 */
public class VRPMark extends RealmObject {
    /**
     * Realm's primary key, so two marks can't share a cdId.
     */
    @PrimaryKey
    private long cdId;

    private String nmMark;
    private int cdColorId;

    // Start time of the mark
    private long tStart;
    // End time of the mark
    private long tEnd;

    private static final String ID = "com.vellarix.vrpbase.entities.VRPMark.ID";

    public long getCdId() {
        return cdId;
    }

    public void setCdId(long cdId) {
        this.cdId = cdId;
    }

    public String getNmMark() {
        return nmMark;
    }

    public void setNmMark(String nmMark) {
        this.nmMark = nmMark;
    }

    public int getCdColorId() {
        return cdColorId;
    }

    public void setCdColorId(int cdColorId) {
        this.cdColorId = cdColorId;
    }

    public long gettStart() {
        return tStart;
    }

    public void settStart(long tStart) {
        this.tStart = tStart;
    }

    public long gettEnd() {
        return tEnd;
    }

    public void settEnd(long tEnd) {
        this.tEnd = tEnd;
    }
}
