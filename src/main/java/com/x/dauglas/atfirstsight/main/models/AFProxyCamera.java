/*
 * Prepares camera-capture and crop intents and tracks the file paths of the captured photo and its
 * small thumbnail under an "afs" directory on external storage. getDefaultIntent picks a
 * timestamped output file and has to run first. getCropIntent needs the Uri it stores, and
 * setSmallThumbnail names its file from the same timestamp. onRegister creates the directories and
 * sets the scaled size to the screen size.
 */
package com.x.dauglas.atfirstsight.main.models;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.quickframework.utils.DeviceUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.puremvc.java.multicore.patterns.proxy.Proxy;

public class AFProxyCamera extends Proxy {

    public static final String NAME = "camera";

    public static final int RequestCode = 10;

    private String _imagePath;
    private String _thumbPath;
    private String _thumbSmallPath;

    private File _parentDir;

    private Uri _imageUri;

    /**
     * Set by getDefaultIntent and shared by both file names, so a capture at time T yields
     * image_T.jpg and thumbnails/T_small.jpg.
     */
    private long _time;

    private int _scaledW;
    private int _scaledH;

    public AFProxyCamera() {
        super(NAME, null);
    }

    @Override
    public void onRegister() {
        super.onRegister();

        _scaledW = DeviceUtils.SCREEN_WIDTH_PIXELS;
        _scaledH = DeviceUtils.SCREEN_HEIGHT_PIXELS;

        _parentDir = new File(Environment.getExternalStorageDirectory(), "afs");
        if (!_parentDir.exists()) {
            _parentDir.mkdirs();
        }

        File thumbs = new File(_parentDir, "thumbnails");
        if (!thumbs.exists()) {
            thumbs.mkdirs();
        }
        _thumbPath = thumbs.getAbsolutePath();
    }

    @Override
    public void onRemove() {
        super.onRemove();
    }

    public boolean setSmallThumbnail(Bitmap bmp) {

        OutputStream stream = null;
        try {
            // Written as JPEG at quality 100; _thumbSmallPath changes only when compression
            // succeeds, so a failed write returns false and keeps the previous path; before any
            // getDefaultIntent call, _time is 0.
            String path = _thumbPath + "/" + _time + "_small.jpg";
            stream = new FileOutputStream(path);
            if (bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream)) {
                _thumbSmallPath = path;
                return true;
            }
        } catch (FileNotFoundException e) {
            LogUtils.e(e.toString());
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    LogUtils.e(e.toString());
                }
            }
        }

        return false;
    }

    public String getImagePath() {
        return _imagePath;
    }

    public String getSmallThumbnail() {
        return _thumbSmallPath;
    }

    public int getScaledWidth() {
        return _scaledW;
    }

    public void setScaledWidth(int width) {
        _scaledW = width;
    }

    public int getScaledHeight() {
        return _scaledH;
    }

    public void setScaledHeight(int height) {
        _scaledH = height;
    }

    public int getBitmapDegree(String path) {
        int degree = 0;

        try {
            ExifInterface exifInterface = new ExifInterface(path);

            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            LogUtils.e(e.toString());
        } finally {
            System.gc();
        }

        return degree;
    }

    public Intent getDefaultIntent() {
        // Each call starts a new capture, replacing the path and Uri that later crop and thumbnail
        // calls use.
        _time = System.currentTimeMillis();

        File image = new File(_parentDir, "image_" + _time + ".jpg");
        _imagePath = image.getAbsolutePath();
        _imageUri = Uri.fromFile(image);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT has the camera app write the full-size photo to this file instead of
        // returning only a small bitmap.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, _imageUri);

        return intent;
    }

    public Intent getCropIntent(int width, int height) {
        Intent cropIntent = null;

        // Returns null until getDefaultIntent has set a Uri.
        if (_imageUri != null) {

            cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setDataAndType(_imageUri, "image/*");
            cropIntent.putExtra("crop", "true");
            // An aspect of 1:1 requests a square crop scaled to width×height, and return-data asks
            // for the cropped bitmap in the result intent.
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            cropIntent.putExtra("outputX", width);
            cropIntent.putExtra("outputY", height);
            cropIntent.putExtra("return-data", true);
            cropIntent.putExtra("noFaceDetection", true);
        }

        return cropIntent;
    }
}
