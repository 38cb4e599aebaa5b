/*
 * Names a HashMap type from string keys to Boolean flags.
 */
package com.x.dauglas.atfirstsight.main.models.typedefs;

import java.util.HashMap;

public class AFFBPhotoFetchingMap extends HashMap<String, Boolean> {
}
