/*
 * Builds a poster image and lets the user send it, with invite text, to a filtered set of
 * installed apps. share() runs on the calling thread: it shows a spinner, then picks the poster
 * file name and link for the optional school. It then starts a worker thread that runs
 * prepareLocalPhoto, which writes a raw poster resource to external storage as JPEG and hands off
 * to myShareChooser. myShareChooser lists matching ACTION_SEND targets and posts an AlertDialog to
 * the main thread through MainThread.run. The static progress dialog, output directory and adapter
 * are shared across these steps, and each handled failure branch, like the dialog-shown path,
 * closes the spinner and posts "setting_runnable_reset".
 */
package com.x.dauglas.atfirstsight.views.setting;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.statistics.AFStatType;
import com.x.dauglas.quickframework.utils.MainThread;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * All members are static, so only one share flow's progress dialog and adapter are held at a time;
 * starting a second flow replaces the references.
 */
public class ShareUtils
{
    /**
     * Holds only the most recently created spinner, so processDialogSwitch(false) cancels that one
     * and no earlier instance.
     */
    private static ProgressDialog _progress;
    /**
     * Resolved once when the class loads; share and prepareLocalPhoto both call mkdirs on it
     * before building or writing files, so the folder is created on demand.
     */
    private static File _directory = new File(Environment.getExternalStorageDirectory(), "afs/share/photos");
    /**
     * Set on the main thread in myShareChooser and read by the dialog's click listener to map a
     * row index back to its ResolveInfo and invite type.
     */
    private static ShareListAdapter _shareListAdapter ;

    /**
     * Passed to every startActivityForResult call here, so the activity returned by
     * AFFacade.getActivity() can tell share results apart in its result callback.
     */
    public static final int _shareRequestCode = 105;


    /**
     * Showing always creates a fresh, non-cancelable spinner on AFFacade.getActivity(); hiding
     * does nothing when none has been shown yet. Because it touches dialogs directly it belongs on
     * the UI thread, which is why the worker-thread paths below reach it through MainThread.run.
     */
    public static void processDialogSwitch(boolean show)
    {
        if(show)
        {
            _progress = new ProgressDialog(AFFacade.getActivity());
            _progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            _progress.setIndeterminate(false);
            _progress.setCancelable(false);
            _progress.setMessage("Loading...");
            _progress.show();
        }
        else
        {
            if (_progress != null)
                _progress.cancel();
        }
    }

    /**
     * A null schoolName shares the generic poster.png with the default link. A non-null name must
     * appear in the event's school list; otherwise the user sees a failure toast and the flow
     * stops before any thread starts.
     */
    public static void share(final String schoolName)
    {
        try
        {
            processDialogSwitch(true);

            // Creates the folder before the File objects below point into it; the boolean result
            // is ignored, and prepareLocalPhoto repeats the call before writing.
            _directory.mkdirs();
            File _sharePhoto = new File(_directory, "poster.png");
            String QR = "https://share-app.example";

            boolean isGet = false;
            // The two lists are read as parallel, so index i of the school list selects index i of
            // the QR list. If the QR list is shorter, get(i) throws and the catch below resets the
            // UI.
            List<String> _schoolQRList = AFFacade.getEventData().getSchoolQRList();
            List<String> _schoolList = AFFacade.getEventData().getSchoolList();
            if (schoolName != null)
            {
                for (int i = 0; i < _schoolList.size(); ++i)
                {
                    if (schoolName.equals(_schoolList.get(i)))
                    {
                        isGet = true;
                        QR = _schoolQRList.get(i);
                        // Worked example: "Tufts University" found at index 3 sets QR to the
                        // fourth QR entry and the photo to event_tufts.png. A name that is in the
                        // list but matches none of these eleven cases keeps poster.png while still
                        // taking its list QR.
                        switch (schoolName)
                        {
                            case "Boston College":
                                _sharePhoto = new File(_directory, "event_bc.png");
                                break;
                            case "Boston University":
                                _sharePhoto = new File(_directory, "event_bu.png");
                                break;
                            case "Bunker Hill Community College":
                                _sharePhoto = new File(_directory, "event_bhcc.png");
                                break;
                            case "Harvard University":
                                _sharePhoto = new File(_directory, "event_harvard.png");
                                break;
                            case "Massachusetts Institute of Technology":
                                _sharePhoto = new File(_directory, "event_mit.png");
                                break;
                            case "Suffolk University":
                                _sharePhoto = new File(_directory, "event_suffolk.png");
                                break;
                            case "Tufts University":
                                _sharePhoto = new File(_directory, "event_tufts.png");
                                break;
                            case "Northeastern University":
                                _sharePhoto = new File(_directory, "event_northeastern.png");
                                break;
                            case "Simmons College":
                                _sharePhoto = new File(_directory, "event_simmons.png");
                                break;
                            case "University of Massachusetts Boston":
                                _sharePhoto = new File(_directory, "event_umb.png");
                                break;
                            case "Wellesley College":
                                _sharePhoto = new File(_directory, "event_wellesley.png");
                                break;
                        }

                        // Stops the scan at the first match, so a duplicate name later in the list
                        // is never used.
                        break;
                    }
                }

                // Only reached with a non-null name; a null name skips the lookup and keeps the
                // defaults set above.
                if (!isGet)
                {
                    LogUtils.v("ShareUtils: could not find your school in the list.");
                    Toast.makeText(AFFacade.getContext(), "failed.", Toast.LENGTH_SHORT).show();

                    AFFacade.get().sendAsyncNotification("setting_runnable_reset");
                    processDialogSwitch(false);
                    return;
                }
            }

            // Copies into final locals because the anonymous Runnable can capture only effectively
            // final values. The worker thread then does the disk and bitmap work off the calling
            // thread.
            final File finalSharePhoto = _sharePhoto;
            final String finalQR = QR;
            Thread shareThread = new Thread(new Runnable() {
                @Override
                public void run()
                {
                    prepareLocalPhoto(schoolName, finalQR, finalSharePhoto);
                }
            });
            // share returns right after starting the thread. The spinner stays up until
            // myShareChooser's posted runnable or a failure branch in prepareLocalPhoto closes it.
            shareThread.start();
        }
        catch (Exception e)
        {
            // Any exception thrown before the thread starts, such as an index error from the
            // parallel lists, ends here with the same reset and spinner close as the not-found
            // branch, plus an error toast.
            AFFacade.get().sendAsyncNotification("setting_runnable_reset");
            processDialogSwitch(false);
            Toast.makeText(AFFacade.getContext(), "error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called from the worker thread in prepareLocalPhoto, which passes through the QR and
     * sharePhoto chosen in share. It queries installed activities and builds the texts on that
     * thread, then posts all dialog work to the main thread.
     */
    public static void myShareChooser(final String schoolName, String QR, final File sharePhoto)
    {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        PackageManager pm = AFFacade.getActivity().getPackageManager();
        // Returns the activities that accept ACTION_SEND with an image type. The loop below keeps
        // only the listed package names, and for three of those packages only the named activity
        // classes.
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);

        // targetList and typeList grow together, so index k of one always describes index k of the
        // other; ShareListAdapter receives both.
        List<android.content.pm.ResolveInfo> targetList = new ArrayList<>();
        List<AFStatType.INVITE_TYPE> typeList = new ArrayList<>();
        for(ResolveInfo item : list)
        {
            switch(item.activityInfo.packageName)
            {
                // social
                case "com.facebook.katana":
                    targetList.add(item);
                    typeList.add(AFStatType.INVITE_TYPE.INVITE_TYPE_FACEBOOK);
                    break;
                case "com.tencent.mm":
                {
                    switch (item.activityInfo.name) {
                        case "com.tencent.mm.ui.tools.ShareToTimeLineUI":
                            targetList.add(item);
                            typeList.add(AFStatType.INVITE_TYPE.INVITE_TYPE_WE_CHAT_SESSION);
                            break;
                        case "com.tencent.mm.ui.tools.ShareImgUI":
                            targetList.add(item);
                            typeList.add(AFStatType.INVITE_TYPE.INVITE_TYPE_WE_CHAT_TIMELINE);
                            break;
                    }
                }
                break;
                case "com.tencent.mobileqq":
                {
                    switch (item.activityInfo.name) {
                        case "com.tencent.mobileqq.activity.JumpActivity":
                            targetList.add(item);
                            typeList.add(AFStatType.INVITE_TYPE.INVITE_TYPE_QQ);
                            break;
                    }
                }
                break;
                case "com.twitter.android":
                {
                    switch (item.activityInfo.name) {
                        case "com.twitter.android.composer.ComposerActivity":
                            targetList.add(item);
                            typeList.add(AFStatType.INVITE_TYPE.INVITE_TYPE_TWITTER);
                            break;
                    }
                }
                break;
                case "com.sina.weibo":
                    targetList.add(item);
                    typeList.add(AFStatType.INVITE_TYPE.INVITE_TYPE_SINA_WEIBO);
                    break;
                case "com.tencent.WBlog":
                    targetList.add(item);
                    typeList.add(AFStatType.INVITE_TYPE.INVITE_TYPE_TENCENT_WEIBO);
                    break;
                // email & message
                case "com.android.email":
                    targetList.add(item);
                    typeList.add(AFStatType.INVITE_TYPE.INVITE_TYPE_EMAIL);
                    break;
                case "com.android.mms":
                    targetList.add(item);
                    typeList.add(AFStatType.INVITE_TYPE.INVITE_TYPE_MESSAGE);
                    break;
                // other
                case "com.yahoo.mobile.client.android.flickr":
                    targetList.add(item);
                    typeList.add(AFStatType.INVITE_TYPE.INVITE_TYPE_FLICKR);
                    break;
                case "com.vimeo.android.videoapp":
                    targetList.add(item);
                    typeList.add(AFStatType.INVITE_TYPE.INVITE_TYPE_VIMEO);
                    break;
            }
        }

        String shareText;
        String shareText_Twitter;
        // With no school, both texts carry the default link. With a school, the general text names
        // the school and the QR link, while the short text adds a hashtag in place of the name.
        if (schoolName == null)
        {
            shareText = "Hey give this a try - you may find someone interesting at First Sight. " + "https://share-app.example" +"\n";
            shareText_Twitter = "Hey give this a try - you may find someone interesting at First Sight. " + "https://share-app.example" + "\n";
        }
        else
        {
            shareText = "Hey hey! Check out this app at " + QR + " and join the Auto-match Competition for " + schoolName + "." + "\n";
            shareText_Twitter = "Hey hey! Check out this app at " + QR + ", #atFirstSightApp" + "\n";

            // Only the eleven schools that have their own poster keep their list QR for the link
            // content; any other listed school falls back to the default link here. shareText was
            // already built above, so it still contains the list QR in that case.
            switch (schoolName)
            {
                case "Boston College":
                case "Boston University":
                case "Bunker Hill Community College":
                case "Harvard University":
                case "Massachusetts Institute of Technology":
                case "Suffolk University":
                case "Tufts University":
                case "Northeastern University":
                case "Simmons College":
                case "University of Massachusetts Boston":
                case "Wellesley College":
                    break;

                default:
                    QR = "https://share-app.example";
                    break;
            }
        }

        final String finalQR = QR;
        final String finalShareText = shareText;
        final String finalShareTextTwitter = shareText_Twitter;
        // Everything inside touches views, so it is posted to the main thread from the worker
        // thread that called this method.
        MainThread.run(new Runnable() {
            @Override
            public void run() {
                _shareListAdapter = new ShareListAdapter();
                _shareListAdapter.setTargetList(targetList, typeList);
                AlertDialog.Builder adb = new AlertDialog.Builder(AFFacade.getActivity());
                adb.setAdapter(_shareListAdapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Positions below the adapter's last index launch the chosen app directly.
                        // The last position goes to the else branch, which opens a system chooser
                        // over the same photo.
                        if(i < _shareListAdapter.getCount() -1)
                        {
                            ResolveInfo app = (ResolveInfo) _shareListAdapter.getItem(i);
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            // FLAG_ACTIVITY_NO_HISTORY keeps the target activity off the back
                            // stack once the user leaves it.
                            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            ComponentName comp = new ComponentName(app.activityInfo.packageName, app.activityInfo.name);
                            shareIntent.setComponent(comp);

                            // The messaging target gets only the text. Every other target gets the
                            // photo as EXTRA_STREAM, typed image/jpg to match the JPEG bytes that
                            // prepareLocalPhoto writes.
                            if(_shareListAdapter.getItemType(i) == AFStatType.INVITE_TYPE.INVITE_TYPE_MESSAGE) {
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, finalShareText);
                            }
                            else {
                                Uri uriToImage = Uri.fromFile(sharePhoto);
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
                                shareIntent.setType("image/jpg");
                                // The short hashtag text goes into both EXTRA_TEXT and the extra
                                // named "Kdescription"; the final else uses the general text the
                                // same way.
                                if("com.twitter.android".equals(app.activityInfo.packageName)) {
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, finalShareTextTwitter);
                                    shareIntent.putExtra("Kdescription", finalShareTextTwitter);
                                } else if ("com.facebook.katana".equals(app.activityInfo.packageName)) {
                                    // This target is not launched by intent. The SDK's ShareDialog
                                    // posts a link built from finalQR with the general share text
                                    // as its description, and the callback only logs the outcome.
                                    ShareDialog shareDialog = new ShareDialog(AFFacade.getActivity());
                                    CallbackManager callbackManager;
                                    callbackManager = CallbackManager.Factory.create();

                                    shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                                        @Override
                                        public void onSuccess(Sharer.Result result) {
                                            LogUtils.v("ShareUtils: facebook onSuccess");
                                        }
                                        @Override
                                        public void onCancel() {
                                            LogUtils.v("ShareUtils: facebook onCancel");
                                        }
                                        @Override
                                        public void onError(FacebookException e) {
                                            LogUtils.v("ShareUtils: facebook onError");
                                        }

                                    });

                                    // If the SDK reports it cannot show link content, nothing is
                                    // shown. Either way, the return skips the stat notification
                                    // and startActivityForResult below.
                                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                                        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                                .setContentTitle(null)
                                                .setContentDescription(finalShareText)
                                                .setContentUrl(Uri.parse(finalQR))
                                                .build();

                                        shareDialog.show(linkContent);
                                    }
                                    return;
                                } else {
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, finalShareText);
                                    shareIntent.putExtra("Kdescription", finalShareText);
                                }
                            }
                            shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Records the row's invite type before the app is launched.
                            AFFacade.get().sendNotification("stat_invite",  _shareListAdapter.getItemType(i));
                            AFFacade.getActivity().startActivityForResult(shareIntent, _shareRequestCode);
                        }
                        else
                        {
                            // If the poster file is missing, tapping this row launches nothing and
                            // the list dialog simply closes.
                            if (sharePhoto.exists())
                            {
                                final Intent shareIntent = new Intent();
                                shareIntent.setAction(Intent.ACTION_SEND);
                                Uri uriToImage = Uri.fromFile(sharePhoto);
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uriToImage);
                                shareIntent.setType("image/*");
                                AFFacade.get().sendNotification("stat_invite", AFStatType.INVITE_TYPE.INVITE_TYPE_OTHER);
                                // Wraps the send intent in the system chooser titled "Share to"
                                // and counts it as the OTHER invite type.
                                AFFacade.getActivity().startActivityForResult(Intent.createChooser(shareIntent, "Share to"), _shareRequestCode);
                            }
                        }
                    }
                });

                // Cancel also dismisses the dialog, so the dismiss listener below posts the reset
                // a second time.
                adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AFFacade.get().sendAsyncNotification("setting_runnable_reset");
                    }
                });
                // Runs however the dialog closes, including after an item click, so each completed
                // choice also posts the reset.
                adb.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        AFFacade.get().sendAsyncNotification("setting_runnable_reset");
                    }
                });
                adb.show();

                // Sent as soon as the dialog is shown, together with closing the spinner, so
                // listeners are reset before the user picks anything.
                AFFacade.get().sendAsyncNotification("setting_runnable_reset");
                processDialogSwitch(false);
            }
        });
    }

    /**
     * Runs on the worker thread started by share. It rewrites _sharePhoto from a raw resource and,
     * on success, continues into myShareChooser on the same thread; its failure branches post a
     * toast, the reset and the spinner close to the main thread.
     */
    public static void prepareLocalPhoto(String schoolName, String QR, File _sharePhoto)
    {
        // Checked on each call because the file writes below need mounted external storage;
        // without it the user gets a long toast and the flow ends.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            MainThread.run(new Runnable() {
                public void run() {
                    Toast.makeText(AFFacade.getActivity(), "An SD card is required", Toast.LENGTH_LONG)
                            .show();
                    AFFacade.get().sendAsyncNotification("setting_runnable_reset");
                    processDialogSwitch(false);
                }
            });

            return;
        }

        FileOutputStream fileOutputStream = null;

        _directory.mkdirs();
        // An old poster is deleted and recreated so the JPEG is written into an empty file. A
        // createNewFile failure is only logged, and opening the stream below decides whether to go
        // on.
        if (_sharePhoto.exists())
        {
            _sharePhoto.delete();
        }

        try
        {
            _sharePhoto.createNewFile();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        try
        {
            fileOutputStream = new FileOutputStream(_sharePhoto);
        }
        catch (FileNotFoundException e)
        {
            // Opening fails when the file cannot be written. The UI is reset on the main thread
            // and no chooser is shown.
            e.printStackTrace();
            MainThread.run(new Runnable() {
                public void run() {
                    Toast.makeText(AFFacade.getContext(), "error", Toast.LENGTH_SHORT).show();
                    AFFacade.get().sendAsyncNotification("setting_runnable_reset");
                    processDialogSwitch(false);
                }
            });
            return;
        }

        LogUtils.v("ShareUtils: prepareLocalPhoto before getId");
        // Defaults to the generic poster. The switch uses the same eleven names as share, so a
        // school listed in the event data but absent here keeps R.raw.poster, matching the
        // poster.png name chosen in share.
        int id = R.raw.poster;
        if (schoolName != null) {
            switch (schoolName) {
                case "Boston College":
                    id = R.raw.event_bc;
                    break;
                case "Boston University":
                    id = R.raw.event_bu;
                    break;
                case "Bunker Hill Community College":
                    id = R.raw.event_bhcc;
                    break;
                case "Harvard University":
                    id = R.raw.event_harvard;
                    break;
                case "Massachusetts Institute of Technology":
                    id = R.raw.event_mit;
                    break;
                case "Suffolk University":
                    id = R.raw.event_suffolk;
                    break;
                case "Tufts University":
                    id = R.raw.event_tufts;
                    break;
                case "Northeastern University":
                    id = R.raw.event_northeastern;
                    break;
                case "Simmons College":
                    id = R.raw.event_simmons;
                    break;
                case "University of Massachusetts Boston":
                    id = R.raw.event_umb;
                    break;
                case "Wellesley College":
                    id = R.raw.event_wellesley;
                    break;
            }
        }

        LogUtils.v("ShareUtils: prepareLocalPhoto id = " + id);
        // The resource is decoded into memory, then written as JPEG at quality 85 whatever the
        // file's extension.
        Bitmap posterBitmap = BitmapFactory.decodeResource(AFFacade.getActivity().getResources(), id);
        posterBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fileOutputStream);
        // Flush and close failures are only logged, and the chooser still opens with whatever
        // bytes were written.
        if (fileOutputStream != null) {
            try {
                fileOutputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (fileOutputStream != null) {
            try
            {
                fileOutputStream.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        // Frees the bitmap's pixel memory now that its bytes are on disk; it is not used again.
        posterBitmap.recycle();
        // Continues on this same worker thread; myShareChooser posts its own UI work to the main
        // thread.
        myShareChooser(schoolName, QR, _sharePhoto);
    }
}
