/*
 * Maps one row of the "facebook_album" table; AFBranch.fetchFacebookAlbums deletes all rows and
 * refills the table from each album fetch.
 */
package com.x.dauglas.atfirstsight.main.models.entites;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * A Facebook album of the account: its cover uri and photo count.
 */
@Table(name = "facebook_album")
public class AFEntityFacebookAlbum extends AFEntityBase {

    /**
     * The Facebook album id; facebook_photo rows carry the same value in their own album_id
     * column.
     */
    @Column(column = "album_id")
    private String albumId;
    @Column(column = "name")
    private String name;
    @Column(column = "uri")
    private String uri;
    /**
     * AFBranch passes this count to getPhotoEntities when it loads the album's stored photos.
     */
    @Column(column = "count")
    private int count;

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
