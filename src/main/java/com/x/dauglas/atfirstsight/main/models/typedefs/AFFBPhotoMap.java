/*
 * Names a HashMap type from string keys to AFFBAlbumPhotoItem values.
 */
package com.x.dauglas.atfirstsight.main.models.typedefs;

import com.x.dauglas.atfirstsight.main.models.facebook.AFFBAlbumPhotoItem;

import java.util.HashMap;

public class AFFBPhotoMap extends HashMap<String, AFFBAlbumPhotoItem> {
}
