/*
 * Turns the picture at the camera proxy's image path into a pending picture message. It reads the
 * EXIF rotation, decodes a downsampled copy, rotates it and rewrites the file when needed, then
 * builds a 300x300 thumbnail. The message is queued, shown and counted only when the camera proxy
 * accepts that thumbnail. The image path is read several times, so it must not change during the
 * run.
 */
package com.x.dauglas.atfirstsight.main.controller.commands;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.controller.utils.AFCommonUtils;
import com.x.dauglas.atfirstsight.main.models.AFProxyCamera;
import com.x.dauglas.atfirstsight.main.models.message.MessageData;
import com.x.dauglas.atfirstsight.statistics.AFStatType;

import java.io.File;
import java.io.IOException;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.command.SimpleCommand;

public class AFGenerateCameraBitmapCmd extends SimpleCommand {
    // obtain bitmap degree.
    public static int obtainBitmapDegree(String absPath) {
        // Only the three plain rotations map to angles. Normal, flipped or transposed
        // orientations, a missing tag, or a file that cannot be read all give 0, which means no
        // rotation.
        int degree = 0;
        try {
            // obtain exif interface.
            ExifInterface exifInterface = new ExifInterface(absPath);
            // get orientation interface.
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // rotate degree.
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
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * @param bitmap original bitmap.
     * @param degrees rotate degree.
     * @return new bitmap.
     */
    public Bitmap rotateBitmap(Bitmap bitmap, int degrees)
    {
        Matrix m = new Matrix();
        m.postRotate(degrees);
        // createBitmap applies the matrix with filtering and returns a new bitmap sized to the
        // rotated bounds, so a 1000x750 bitmap turned 90 degrees comes back as 750x1000.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        return bitmap;
    }

    @Override
    public void execute(INotification note) {
        AFProxyCamera cameraProxy = AFFacade.getCameraProxy();
        MessageData messageProxy = AFFacade.getMessageData();

        // fix bitmap degree.
        int bitmapDegree = obtainBitmapDegree(cameraProxy.getImagePath());

        // to get bitmap options.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at a quarter of each side, which is a sixteenth of the pixels, so a 4000x3000
        // photo becomes 1000x750.
        options.inSampleSize = 4;

        // to decode camera picture.
        Bitmap sourceBitmap = BitmapFactory.decodeFile(cameraProxy.getImagePath(), options);
        if (sourceBitmap != null) {

            // fix bitmap degree.
            if (bitmapDegree != 0) {
                // Once rotated, the bitmap is written back over the camera file, which from then
                // on holds the downsampled upright picture instead of the full-size original.
                sourceBitmap = rotateBitmap(sourceBitmap, bitmapDegree);

                // re-write bitmap to sdcard.
                AFCommonUtils.saveBitmapSDCard(sourceBitmap,
                        new File(cameraProxy.getImagePath()));

                LogUtils.i("GenerateCameraBitmap: fix bitmap degree : " + bitmapDegree);
            }

            // generate visible image thumbnail.
            Bitmap thumbnailBitmap = ThumbnailUtils.extractThumbnail(sourceBitmap,
                    300,
                    300,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

            // set camera object thumbnail.
            if (cameraProxy.setSmallThumbnail(thumbnailBitmap)) {
                // OPTIONS_RECYCLE_INPUT recycled sourceBitmap when it was cropped to the centered
                // 300x300 thumbnail, so only the file path and the thumbnail go into the pending
                // message.
                messageProxy.addPendingMessage(MessageData.MsgContentType.kPICTURE,
                        cameraProxy.getImagePath(),
                        cameraProxy.getSmallThumbnail());

                // notify so show to message-window
                AFFacade.get().sendAsyncNotification("msg_pend");

                // submit stat
                AFFacade.get().sendNotification(
                        "stat_contact",
                        AFStatType.CONTACT_TYPE.CONTACT_TYPE_PHOTO_BY_CAMERA);
            }
        }
    }
}
