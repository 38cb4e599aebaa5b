/*
 * Maps one row of the "facebook_photo" table; AFBranch.fetchFacebookPhotos writes these rows one
 * album at a time.
 */
package com.x.dauglas.atfirstsight.main.models.entites;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import java.util.Date;

/**
 * A photo of a Facebook album: its thumbnail (picture) and full-size (source) uris.
 */
@Table(name = "facebook_photo")
public class AFEntityFacebookPhoto extends AFEntityBase {

    @Column(column = "photo_id")
    private String photoId;
    /**
     * The owning album's id; fetchFacebookPhotos deletes an album's photos by this column before
     * saving the new ones.
     */
    @Column(column = "album_id")
    private String albumId;
    @Column(column = "picture_uri")
    private String pictureUri;
    @Column(column = "source_uri")
    private String sourceUri;
    /**
     * Stored as a Date, which fetchFacebookPhotos parses from the fetched timestamp string.
     */
    @Column(column = "createdTime")
    private Date createdTime;

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getPictureUri() {
        return pictureUri;
    }

    public void setPictureUri(String pictureUri) {
        this.pictureUri = pictureUri;
    }

    public String getSourceUri() {
        return sourceUri;
    }

    public void setSourceUri(String sourceUri) {
        this.sourceUri = sourceUri;
    }

    public void setCreatedTime(Date createdTime) {
        this.createdTime = createdTime;
    }
}
