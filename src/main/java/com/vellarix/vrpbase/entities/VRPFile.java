package com.vellarix.vrpbase.entities;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Identify a local video file on the device storage. Hold metadatas.
 */
public class VRPFile extends RealmObject {
    // PrimaryKey
    @PrimaryKey
    private long cdId;

    // Path to the local video file
    private String nmPath;

    // Start time of the video
    private long tStart;

    // List of marks
    private RealmList<VRPMark> marks;

    // Name of the video
    private String nmTitle;

    // True if this file is in the user's favorites
    private boolean isFavorite;

    // Favorite chapters of the video
    private RealmList<VRPFavChapter> cdFavoriteChapters;

    // thumbnail image
    private byte[] cdThumbnail;

    private static final String ID = "com.vellarix.vrpbase.entities.VRPFile.ID";

    public long getCdId() {
        return cdId;
    }

    /**
     * VRPFileFragment assigns this as one past the largest stored cdId when it first registers a
     * path.
     */
    public void setCdId(long cdId) {
        this.cdId = cdId;
    }

    public String getNmPath() {
        return nmPath;
    }

    /**
     * VRPFileFragment stores the absolute path here and finds existing records by exact match on
     * it. A different path form creates a second record.
     */
    public void setNmPath(String nmPath) {
        this.nmPath = nmPath;
    }

    public long gettStart() {
        return tStart;
    }

    public void settStart(long tStart) {
        this.tStart = tStart;
    }

    public RealmList<VRPMark> getMarks() {
        return marks;
    }

    public void setMarks(RealmList<VRPMark> marks) {
        this.marks = marks;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public RealmList<VRPFavChapter> getCdFavoriteChapters() {
        return cdFavoriteChapters;
    }

    public void setCdFavoriteChapters(RealmList<VRPFavChapter> cdFavoriteChapters) {
        this.cdFavoriteChapters = cdFavoriteChapters;
    }

    /**
     * When not null, these bytes become the list thumbnail through
     * FileAttributes.setBitmapByteArray.
     */
    public byte[] getCdThumbnail() {
        return cdThumbnail;
    }

    public void setCdThumbnail(byte[] cdThumbnail) {
        this.cdThumbnail = cdThumbnail;
    }

    public String getNmTitle() {
        return nmTitle;
    }

    /**
     * When not null, this title replaces the file name shown in the file list.
     */
    public void setNmTitle(String nmTitle) {
        this.nmTitle = nmTitle;
    }
}
