/*
 * Plain record for one album photo, filled by parseAlbumContent.
 */
package com.x.dauglas.atfirstsight.main.models.facebook;

public class AFFBAlbumPhotoItem {
    public String id;
    public String picture;
    public String source;
    public String createdTime;
    public String md5;
}
