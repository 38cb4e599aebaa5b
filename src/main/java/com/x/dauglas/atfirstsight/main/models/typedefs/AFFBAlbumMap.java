/*
 * Names a HashMap type from string keys to AFFBAlbumItem values.
 */
package com.x.dauglas.atfirstsight.main.models.typedefs;

import com.x.dauglas.atfirstsight.main.models.facebook.AFFBAlbumItem;

import java.util.HashMap;

public class AFFBAlbumMap extends HashMap<String, AFFBAlbumItem> {
}
