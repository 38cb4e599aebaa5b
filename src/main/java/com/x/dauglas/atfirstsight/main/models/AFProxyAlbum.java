/*
 * Builds a list of the device's external images, each with a 200×200 thumbnail cached on external
 * storage, reading them in batches from one MediaStore cursor. onRegister creates the thumbnail
 * directory, opens the cursor and loads the first batch. Callers page further with openMore, and
 * onRemove closes the cursor. Items carry a selected flag that unselectAll and getSelectedItems
 * read across the whole loaded list.
 */
package com.x.dauglas.atfirstsight.main.models;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.main.controller.utils.AFCommonUtils;
import com.x.dauglas.atfirstsight.main.models.items.AFAlbumItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.puremvc.java.multicore.patterns.proxy.Proxy;

public class AFProxyAlbum extends Proxy {

    public static final String NAME = "album_proxy";

    /**
     * Upper bound on the number of images read from the cursor per openMore call.
     */
    private static final int ALBUM_MAX_COUNT = 24;

    private Context _context;
    /**
     * Shared by open and openMore; its position marks how far the list has been loaded, and
     * openMore closes it once moveToNext fails.
     */
    private Cursor _cursor;

    private String _albumThumbPath;

    private List<AFAlbumItem> _albums;

    public AFProxyAlbum(Context ctx) {
        super(NAME, null);
        _context = ctx;
    }

    @Override
    public void onRegister() {
        super.onRegister();

        initial();
        open();
    }

    @Override
    public void onRemove() {
        super.onRemove();

        if (_cursor != null && !_cursor.isClosed()) {
            _cursor.close();
        }

    }

    private void initial() {
        File parent = new File(Environment.getExternalStorageDirectory(), "afs/albums/thumb");
        parent.mkdirs();

        if (parent.exists()) {
            LogUtils.d("album directory create okay!");
        }

        _albumThumbPath = parent.getAbsolutePath();
    }

    public boolean isOpen() {
        // _albums stays null when the MediaStore query returns no cursor, so this reports whether
        // the query produced one.
        return _albums != null;
    }

    public boolean isEmpty() {
        return _albums.isEmpty();
    }

    private void open() {
        // Reset first so that a null cursor leaves the proxy in the not-open state.
        _albums = null;
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver cr = _context.getContentResolver();

        _cursor = cr.query(uri, null, null, null, null);

        if (_cursor != null) {
            _albums = new ArrayList<AFAlbumItem>();

            openMore();
        }
    }

    public boolean openMore() {

        if (_cursor == null) {
            return false;
        } else if (_cursor.isClosed()) {
            return false;
        }

        int size = _albums.size();
        // Batch size is the number of rows not yet loaded, capped at 24; for example, 50 rows load
        // as 24, 24, then 2, after which calls load nothing but still return true.
        int handleCount = _cursor.getCount() - size;
        if (handleCount > ALBUM_MAX_COUNT) {
            handleCount = ALBUM_MAX_COUNT;
        }

        if (handleCount > 0) {
            for (int i = 0; i < handleCount; i++) {
                if (_cursor.moveToNext()) {
                    AFAlbumItem item = new AFAlbumItem();
                    item.imagePath = _cursor.getString(_cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    item.ID = _cursor.getInt(_cursor.getColumnIndex(MediaStore.Images.Media._ID));

                    String filename = item.ID + "_" + _cursor.getString(_cursor.getColumnIndex("_display_name"));

                    // The thumbnail file is keyed by image ID and display name, so an existing file
                    // of that name is reused instead of regenerated.
                    File thumb = new File(_albumThumbPath, filename);
                    item.thumbPath = thumb.getAbsolutePath();

                    if (!thumb.exists()) {
                        // resize photo and save
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(item.imagePath, opts);
                        // Doubles the sample size while halving once more still leaves both sides
                        // at least 200; for example, 1600×1200 stops at 4 (8 would give a height
                        // of 150), so about 400×300 is decoded instead of the full image.
                        opts.inSampleSize = 1;
                        while (opts.outWidth / (opts.inSampleSize * 2) >= 200
                                && opts.outHeight / (opts.inSampleSize * 2) >= 200) {
                            opts.inSampleSize *= 2;
                        }
                        opts.inJustDecodeBounds = false;
                        Bitmap origin = BitmapFactory.decodeFile(item.imagePath, opts);
                        // If the file cannot be decoded, no thumbnail is written, but the item is
                        // still added with its thumbPath set.
                        if (origin != null) {
                            // Center-crops the reduced bitmap to exactly 200×200 before it is
                            // written to the thumbnail file.
                            Bitmap tmp = ThumbnailUtils.extractThumbnail(origin, 200, 200,
                                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                            AFCommonUtils.saveBitmapSDCard(tmp, thumb);
                            origin.recycle();
                            tmp.recycle();
                        }
                    }

                    LogUtils.d(String.format("get photo:\n%s\n%s", item.thumbPath, item.imagePath));
                    // Inserting at the front keeps the list in reverse cursor order, with each new
                    // batch placed ahead of earlier ones.
                    _albums.add(0, item);
                } else {
                    // Closing here makes later openMore calls return false.
                    _cursor.close();
                    break;
                }
            }
        }

        return true;
    }

    public List<AFAlbumItem> getAlbums() {
        return _albums;
    }

    public void unselectAll() {
        for (AFAlbumItem item : _albums) {
            item.selected = false;
        }
    }

    public List<AFAlbumItem> getSelectedItems() {
        List<AFAlbumItem> items = new ArrayList<AFAlbumItem>();
        for (AFAlbumItem item : _albums) {
            if (item.selected) {
                items.add(item);
            }
        }
        return items;
    }
}
