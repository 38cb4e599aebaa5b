/*
 * Builds a yo message for the friend uid in the note body, using a random color from the
 * afs_yo_colors resource and a random font file from the yo asset folder. It then queues the
 * message as pending, announces it asynchronously and submits a yo contact stat. Typefaces are
 * cached in the yo font proxy by font file name, so each font is created from assets only once.
 */
package com.x.dauglas.atfirstsight.main.controller.commands;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.models.AFProxyYoFont;
import com.x.dauglas.atfirstsight.main.models.message.MessageData;
import com.x.dauglas.atfirstsight.statistics.AFStatType;

import java.io.IOException;
import java.util.Random;

import org.puremvc.java.multicore.interfaces.INotification;
import org.puremvc.java.multicore.patterns.command.SimpleCommand;

/**
 * Generate yo message, random typeface and random color.
 * and send those param to MessagePend. finished.
 */
public class AFGenerateYoCmd extends SimpleCommand {
    @Override
    public void execute(INotification note) {
        String friendUID = (String) note.getBody();

        // to get random yo comp.
        Context context = AFFacade.getContext();
        int[] colors = context.getResources().getIntArray(R.array.afs_yo_colors);
        Random random = new Random();
        // nextInt returns 0 to length minus 1, so with 5 colors the index is one of 0 to 4. The
        // array must not be empty, because nextInt needs a positive bound, and the same holds for
        // the font list below.
        int iclr = random.nextInt(colors.length);
        int color = colors[iclr];

        AssetManager assetManager = context.getAssets();
        String fontPathName = "yo";
        String fontFileName = null;
        try {
            String[] fontList = assetManager.list(fontPathName);
            int ifont = random.nextInt(fontList.length);
            fontFileName = fontList[ifont];
            fontPathName = fontPathName + "/" + fontFileName;
        } catch (IOException e) {
            LogUtils.e(e.toString(), e);
        }

        // to create font file if not presents.
        AFProxyYoFont proxyYoFont = AFFacade.getYoProxy();
        if (!proxyYoFont.hasTypeface(fontFileName)) {
            // The asset path is the folder plus the file, such as "yo/a.ttf", while the cache key
            // is the bare file name.
            Typeface typeface = Typeface.createFromAsset(assetManager,fontPathName);
            proxyYoFont.putTypeface(fontFileName, typeface);
        }

        // send message to send!
        MessageData messageProxy = AFFacade.getMessageData();
        messageProxy.addPendingMessage(friendUID,
                MessageData.MsgContentType.kYO, color, fontFileName);
        AFFacade.get().sendAsyncNotification("msg_pend");

        // stats
        AFFacade.get().sendNotification("stat_contact",
                AFStatType.CONTACT_TYPE.CONTACT_TYPE_YO);
    }
}
