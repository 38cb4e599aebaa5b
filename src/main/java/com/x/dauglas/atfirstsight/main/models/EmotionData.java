/*
 * Holds the emotion packages parsed from three asset meta.json files at registration, plus caches
 * of preview bitmaps and GIF byte buffers shared by every reader of this proxy. Packages keep the
 * order afs, afs_female, afs_a, and getPackage indexes into that order. initBitmap decodes the
 * previews of the first two packages and stamps the time, and clearBitmap recycles them only once
 * ten minutes have passed since that stamp. getBitmap serves from the preview cache and otherwise
 * decodes from assets without caching. The proxy also tracks the selected item and builds the
 * external-storage path for a package's GIF.
 */
package com.x.dauglas.atfirstsight.main.models;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.models.items.AFEmotionItem;
import com.x.dauglas.atfirstsight.main.models.items.AFEmotionPackage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.puremvc.java.multicore.patterns.proxy.Proxy;

public class EmotionData extends Proxy {
    public static final String NAME = "emotion";

    private List<AFEmotionPackage> _packages;
    /**
     * Keyed by whatever path string callers pass to putGIF; nothing in this class fills it, and
     * clear empties it unconditionally.
     */
    private HashMap<String, ByteBuffer> _GIFBuffers;
    /**
     * Keyed as "packageName/preview": a preview "p1.png" in package "afs" is stored under
     * "afs/p1.png", and getBitmap only hits the cache when given a path in this same form.
     */
    private HashMap<String, Bitmap> _priviews;

    private AFEmotionItem _selectedEmotionItem;
    /**
     * Zero until initBitmap first runs, so before then clearBitmap's ten-minute check always
     * passes.
     */
    private long lastBitmapInitTime;

    public EmotionData() {
        super(NAME, null);

        _packages = new ArrayList<>();
        _GIFBuffers = new HashMap<>();
        _priviews = new HashMap<>();
    }

    @Override
    public void onRegister() {
        super.onRegister();

        // The order of these calls fixes the package indexes: afs is 0, afs_female 1 and afs_a 2.
        addPackage(parseMeta("afs/meta.json"));
        addPackage(parseMeta("afs_female/meta.json"));
        addPackage(parseMeta("afs_a/meta.json"));

        LogUtils.d("parse emo packages.");
    }

    @Override
    public void onRemove() {
        super.onRemove();
    }

    public void addPackage(AFEmotionPackage pkg) {
        _packages.add(pkg);
    }

    public AFEmotionPackage getPackage(int index) {
        // With three packages, index 2 gives afs_a while 3 or -1 gives null instead of throwing.
        return index < _packages.size() && index >= 0 ? _packages.get(index) : null;
    }

    // preloads the preview bitmaps of the first two packages
    public void initBitmap() {
        lastBitmapInitTime = System.currentTimeMillis();

        try {
            // Only packages 0 and 1 are preloaded; previews of any later package are decoded on
            // demand by getBitmap.
            for (int i = 0; i < 2 && i < _packages.size(); i++) {
                AFEmotionPackage pack = _packages.get(i);
                for (AFEmotionItem item : pack.items) {
                    if (!_priviews.containsKey(item.packageName + '/' + item.preview)) {
                        AssetManager assetManager = AFFacade.getContext().getAssets();
                        // An IOException on any file jumps to the catch and stops the preload,
                        // leaving earlier previews cached and the rest missing.
                        InputStream is = assetManager.open(item.packageName + '/' + item.preview);
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        is.close();
                        _priviews.put(item.packageName + '/' + item.preview, bitmap);
                    }
                }
            }
        } catch (IOException e) {
            LogUtils.e(e.getMessage());
        }
    }

    public Bitmap getBitmap(String path) {
        Bitmap bitmap = null;
        if (_priviews.containsKey(path)) {
            bitmap = _priviews.get(path);
        } else {
            try {
                AssetManager assetManager = AFFacade.getContext().getAssets();
                InputStream is = assetManager.open(path);
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    public void putGIF(String path, ByteBuffer buffer) {
        _GIFBuffers.put(path, buffer);
    }

    public boolean hasGIF(String path) {
        return _GIFBuffers.containsKey(path);
    }

    public ByteBuffer getGIF(String path) {
        return _GIFBuffers.get(path);
    }

    public void clear() {
        clearBitmap();
        _GIFBuffers.clear();

        // clearBitmap may skip the previews, but the GIF buffers are dropped on every call before
        // this collection request.
        System.gc();
    }

    public void clearBitmap() {
        // 10 * 60 * 1000 ms is ten minutes: a clear five minutes after initBitmap leaves the
        // previews in place, one at eleven minutes recycles them all. Once recycled, a bitmap
        // handed out earlier from the cache can no longer be drawn.
        if (System.currentTimeMillis() - lastBitmapInitTime > 10 * 60 * 1000) {
            ArrayList<Bitmap> values = new ArrayList<>(_priviews.values());
            for (Bitmap value : values) {
                if (value != null) {
                    value.recycle();
                }
            }
            _priviews.clear();

            System.gc();
        }
    }

    /**
     * Example: pkg "afs" and key "smile" give <external storage>/afs/emotions/afs/smile.gif; the
     * directory is created if absent, the file itself is not.
     */
    public static File getTargetPath(String pkg, String key) {
        File dir = new File(Environment.getExternalStorageDirectory(), "afs/emotions/" + pkg);
        if (!dir.exists()) dir.mkdirs();
        return new File(dir, key + ".gif");
    }

    private AFEmotionPackage parseMeta(String path) {
        AssetManager assetManager = AFFacade.getContext().getAssets();
        try {
            InputStream is = assetManager.open(path);

            int current;
            // 20480 is only the starting capacity; the buffer grows as bytes are appended one at a
            // time.
            ByteArrayBuffer buffer = new ByteArrayBuffer(20480);
            try {
                while ((current = is.read()) != -1) {
                    buffer.append(current);
                }
            } finally {
                is.close();
            }

            String json = EncodingUtils.getString(buffer.toByteArray(), "UTF-8");
            try {
                // Expects an object with "id" and an "images" array whose entries hold "file",
                // "preview" and a "meta" object with "key", "name", "name_zh" and "package"; any
                // missing field throws, and the whole package comes back null.
                JSONObject o = new JSONObject(json);
                String packageId = o.getString("id");
                JSONArray images = o.getJSONArray("images");
                AFEmotionPackage pkg = new AFEmotionPackage();
                pkg.id = packageId;
                for (int i = 0; i < images.length(); i++) {
                    AFEmotionItem emotionItem = new AFEmotionItem();
                    JSONObject item = images.getJSONObject(i);
                    JSONObject meta;
                    emotionItem.filename = item.getString("file");
                    emotionItem.preview = item.getString("preview");
                    meta = item.getJSONObject("meta");
                    emotionItem.key = meta.getString("key");
                    emotionItem.name = meta.getString("name");
                    emotionItem.name_zh = meta.getString("name_zh");
                    // packageName comes from each item's meta rather than from the folder
                    // meta.json was read from, and it forms the asset path of the item's preview.
                    emotionItem.packageName = meta.getString("package");
                    pkg.items.add(emotionItem);
                }

                return pkg;
            } catch (JSONException e) {
                LogUtils.e(e.toString());
            }
        } catch (IOException e) {
            LogUtils.e(e.toString());
        }

        // Reached only after an IOException or JSONException has been logged.
        return null;
    }

    public AFEmotionItem getSelectedEmotionItem() {
        return _selectedEmotionItem;
    }

    public void setSelectedEmotionItem(AFEmotionItem emotionItem) {
        _selectedEmotionItem = emotionItem;
    }

}
