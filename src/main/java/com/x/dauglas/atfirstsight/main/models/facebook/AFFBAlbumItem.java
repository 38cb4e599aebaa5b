/*
 * Plain data holder for one album that parseAlbumContent fills from a Graph response, with its
 * photos keyed by photo id.
 */
package com.x.dauglas.atfirstsight.main.models.facebook;

import com.x.dauglas.atfirstsight.main.models.typedefs.AFFBPhotoMap;

public class AFFBAlbumItem {
    public String md5;
    public String id;
    public int count;
    public String name;
    public String url;
    public AFFBPhotoMap photos = new AFFBPhotoMap();
}
