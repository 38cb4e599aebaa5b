/*
 * Mutable record holding an album entry's ids, image and thumbnail paths, and a selection flag.
 */
package com.x.dauglas.atfirstsight.main.models.items;

public class AFAlbumItem {
    public int ID;
    public int imageID;
    public String imagePath;
    public String thumbPath;
    public boolean selected;
}
