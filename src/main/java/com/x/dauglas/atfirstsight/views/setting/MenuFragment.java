/*
 * Settings menu fragment. It shows the version, the 9 PM reminder switch, an unread auto-match
 * marker and an update entry. Taps become facade notifications, other settings screens, a store
 * rating, feedback, or sharing through ShareUtils or a Facebook dialog. Long-running actions share
 * one flow: a tap checks _isRunnable, usually shows a progress dialog, clears the flag and starts
 * the action; onActivityResult or notifyStateReset later closes the dialog and sets the flag
 * again. A MenuViewer registered on resume calls notifyStateReset, notifyEventChanged and
 * notifyAutoUpdate, so the indicators refresh while the menu is visible.
 */
package com.x.dauglas.atfirstsight.views.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.controller.branch.AFBranch;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.main.models.event.EventData;
import com.x.dauglas.atfirstsight.statistics.AFStatType;

public class MenuFragment extends Fragment {

    @ViewInject(R.id.setting_text_version)
    private TextView _textVersion;

    @ViewInject(R.id.setting_remidme9pm_switch)
    private Switch _switch9PM;

    @ViewInject(R.id.setting_ic_event_read)
    private ImageView _icEventBall;

    @ViewInject(R.id.setting_auto_update_container)
    private FrameLayout _autoUpdateContainer;

    /**
     * Blocks a second action while one is pending; cleared when an action starts, set again by
     * onActivityResult or notifyStateReset.
     */
    private boolean _isRunnable = true;
    /**
     * Static, so every instance uses the container from the latest show() call; the event,
     * preferences and account screens are opened into it.
     */
    private static ViewGroup _parentView;
    /**
     * Compared in onActivityResult; rateOurApp starts its activity with _shareRequestCode, which
     * matches no case there.
     */
    public static final int _ratingRequestCode = 103;
    public static final int _contactUsRequestCode = 104;
    public static final int _shareRequestCode = 105;
    /**
     * Holds only the dialog created by the latest show request; hiding cancels that one.
     */
    private ProgressDialog _progress;

    private InputMethodManager _inputMethodManager;
    /**
     * Created anew for each share attempt by shareToFB, and fed the result in onActivityResult so
     * the share callbacks fire.
     */
    private CallbackManager _callbackManager;

    /**
     * Stores the container before replacing the action area, because the click handlers open other
     * screens into it.
     */
    public static void show(ViewGroup v) {
        _parentView = v;
        FragmentActivity active = (FragmentActivity) AFFacade.getActivity();
        FragmentTransaction ft = active.getSupportFragmentManager()
                .beginTransaction();
        ft.replace(R.id.setting_layout_actions, new MenuFragment(),
                MenuViewer.NAME);
        ft.commitAllowingStateLoss();
    }

    public static void rateOurApp() {
        Activity activity = AFFacade.getActivity();
        //检测是否有google play的activity响应该intent
        try{
            Intent goToMarket = new Intent(Intent.ACTION_VIEW);
            goToMarket.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            goToMarket.addCategory(Intent.CATEGORY_DEFAULT);
            goToMarket.setData(Uri.parse("market://details?id=" +
                    activity.getPackageName()));
            ComponentName componentName = new ComponentName("com.android.vending",
                    "com.google.android.finsky.activities.LaunchUrlHandlerActivity");
            goToMarket.setComponent(componentName);
            AFFacade.getActivity().startActivityForResult(goToMarket, _shareRequestCode);
        }
        catch (ActivityNotFoundException anfe){
            try {
                Intent goToBrowser = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
                goToBrowser.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                goToBrowser.addCategory(Intent.CATEGORY_DEFAULT);
                AFFacade.getActivity().startActivityForResult(
                        Intent.createChooser(goToBrowser, "Rate Our App"),
                        _shareRequestCode);
            }catch (Exception e){
                Toast.makeText(activity,
                        "Failed to link to google play store.",
                        Toast.LENGTH_LONG).show();
            }

        }

    }

    /**
     * Passes no school name to ShareUtils.
     */
    public static void spreadTheLove() {
        ShareUtils.share(null);
    }

    public static void spreadTheLove(String SchoolName) {
        ShareUtils.share(SchoolName);
    }

    /**
     * Injection against the root binds the annotated fields and click handlers here, before
     * onActivityCreated and onResume use them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.viewpager_setting_actions,
                container, false);
        ViewUtils.inject(this, root);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Kept for hiding the keyboard when a Facebook share result comes back.
        _inputMethodManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onResume() {
        // Re-reads the models on each resume, so the marker, switch, version and update entry
        // reflect changes made while another screen was in front.
        super.onResume();
        EventData eventData = AFFacade.getEventData();
        _icEventBall.setVisibility(eventData.isAutoMatchRead() ? View.GONE
                : View.VISIBLE);
        AFAccountData accountData = AFFacade.getAccountData();

        // The switch shows the reminder as on, which is the inverse of the stored disable flag.
        _switch9PM.setChecked(!accountData.is9pmDisable());

        final String version = AFBranch.get().getVersion();
        _textVersion.setText(String.format(
                getString(R.string.setting_version), version));

        _autoUpdateContainer.setVisibility(eventData.isUpdate() ? View.VISIBLE
                : View.GONE);

        // Registered here and removed in onDestroyView, both keyed by MenuViewer.NAME.
        AFFacade.get().registerMediator(new MenuViewer(this));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AFFacade.get().removeMediator(MenuViewer.NAME);
    }

    /**
     * Marks the update entry read, asks the updater UI to show, then opens the store. Unlike the
     * rating button, it neither checks _isRunnable nor shows a dialog.
     */
    @OnClick(R.id.setting_auto_update_container)
    public void onTapAutoUpdate(View v) {
        AFFacade.get().sendNotification("uisetincancel");

        EventData eventData = AFFacade.getEventData();
        eventData.setAutoUpdateEventReaded(true);

        AFFacade.get()
                .sendUINotification("AutoUpdater_UI_Show");
        rateOurApp();
    }

    @OnClick(R.id.setting_remidme9pm_switch)
    public void onTapSwitch9pm(View v) {
        AFAccountData proxyAccount = AFFacade.getAccountData();
        Switch nowView = (Switch) v;
        // Mirrors the inversion in onResume: checked stores disable = false, unchecked stores
        // true.
        if (nowView.isChecked()) {
            proxyAccount.set9PMDisable(false);
        } else {
            proxyAccount.set9PMDisable(true);
        }
    }

    /**
     * Hides the marker directly. MenuViewer also receives "EVENT_AUTOMATCH_UI_SHOW" and refreshes
     * the marker from the model that readAutoMatchEvent just updated.
     */
    @OnClick(R.id.setting_auto_match_container)
    public void onTapEvent(View v) {
        AFFacade.get().sendNotification("uisetincancel");

        EventData eventData = AFFacade.getEventData();
        eventData.readAutoMatchEvent();
        AFFacade.get().sendUINotification(
                "EVENT_AUTOMATCH_UI_SHOW", _parentView);
        _icEventBall.setVisibility(View.GONE);
    }

    @OnClick(R.id.setting_btn_share_to_fb)
    public void onShareToFBClicked(View v){
        // A second tap cannot open another dialog until onActivityResult runs after the share
        // result, or notifyStateReset runs when no dialog can be shown.
        if (_isRunnable) {
            processDialogSwitch(true);
            _isRunnable = false;
            shareToFB();
        }
    }

    public void shareToFB(){
        // onActivityResult forwards to this field, so it must be set before any share result
        // arrives.
        _callbackManager = CallbackManager.Factory.create();
        ShareDialog shareDialog = new ShareDialog(this);
        // None of these callbacks resets _isRunnable; onActivityResult does so after forwarding.
        shareDialog.registerCallback(
                _callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        // The toast appears only when the result carries a post id; the dialog
                        // closes either way.
                        if (result.getPostId() != null) {
                            String title = "Success";
                            Toast.makeText(getActivity(), title, Toast.LENGTH_LONG).show();
                        }
                        processDialogSwitch(false);
                    }

                    @Override
                    public void onCancel() {
                        processDialogSwitch(false);
                    }

                    @Override
                    public void onError(FacebookException error) {
                        processDialogSwitch(false);
                        String title = "Error";
                        Toast.makeText(getActivity(), title, Toast.LENGTH_LONG).show();
                    }
                });
        // If link content cannot be shown, nothing is launched, and the state is reset.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle("at First Sight")
                    .setContentDescription(
                            "Hey give this a try – you may find someone interesting at First Sight.")
                    .setContentUrl(Uri.parse("https://share.example"))
                    .build();

            shareDialog.show(linkContent);
        } else {
            notifyStateReset();
        }
    }

    /**
     * Sends the same notification as the input panel's Cancel button, then opens the preferences
     * screen in the stored parent container.
     */
    @OnClick(R.id.setting_btn_preference)
    public void onPreferencesClicked(View v) {
        AFFacade.get().sendUINotification(
                "uisetincancel");
        DiscoveryFragment.show(_parentView);
    }

    @OnClick(R.id.setting_btn_rating)
    public void onRatingClicked(View v) {
        // The dialog stays up until a result reaches onActivityResult or notifyStateReset runs.
        if (_isRunnable) {
            processDialogSwitch(true);
            _isRunnable = false;
            rateOurApp();
        }
    }

    @OnClick(R.id.setting_btn_contact_us)
    public void onContactUsClicked(View v) {
        if (_isRunnable) {
            processDialogSwitch(true);
            _isRunnable = false;
            // The _contactUsRequestCode case in onActivityResult resets the state and sends a
            // feedback statistic.
            AFBranch.get().feedback(this);
        }
    }

    @OnClick(R.id.setting_btn_tell_friend)
    public void onShareClicked(View v) {
        // No progress dialog here. The flag comes back only through onActivityResult or
        // notifyStateReset, for example through the "setting_runnable_reset" notification that
        // MenuViewer forwards.
        if (_isRunnable) {
            spreadTheLove();
            _isRunnable = false;
        }
    }

    @OnClick(R.id.setting_btn_acount_mgr)
    public void onTapAccountMgr(View v) {
        AccountMgrFragment.show(_parentView);
    }

    /**
     * Every result first closes the progress dialog, and after the switch re-enables the buttons,
     * whatever the request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        processDialogSwitch(false);
        switch (requestCode) {
            case _ratingRequestCode:
            {
                break;
            }
            case _contactUsRequestCode:
            {
                // Also closes the dialog that ShareUtils manages.
                notifyStateReset();
                AFFacade.get().sendNotification("stat_setting", AFStatType.SETTING_TYPE.SETTING_TYPE_FEEDBACK);
                break;
            }

            // Facebook share dialog request code
            case 64207:{
                // Hides the keyboard through the tell-friend button's window before the share
                // callbacks run.
                _inputMethodManager.hideSoftInputFromWindow(getActivity().
                        findViewById(R.id.setting_btn_tell_friend).getWindowToken(),0);
                // Runs the onSuccess, onCancel or onError callback registered in shareToFB.
                _callbackManager.onActivityResult(requestCode, resultCode, intent);
                break;
            }
        }
        _isRunnable = true;
    }

    /**
     * Closes this fragment's dialog and the one ShareUtils manages, then re-enables the buttons;
     * called from the share fallback, the feedback result and MenuViewer.
     */
    public void notifyStateReset() {
        processDialogSwitch(false);
        _isRunnable = true;
        ShareUtils.processDialogSwitch(false);
    }

    public void processDialogSwitch(boolean isShow) {
        // Each show creates a new spinner that cannot be cancelled by the user; it stays until a
        // hide call.
        if (isShow) {
            _progress = new ProgressDialog(getActivity());
            _progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            _progress.setIndeterminate(false);
            _progress.setCancelable(false);
            _progress.show();
        } else {
            // Hiding before any dialog has been created does nothing.
            if (_progress != null) {
                _progress.cancel();
            }
        }
    }

    /**
     * Called by MenuViewer on "AutoUpdater_UI_Show"; repeats the update check from onResume.
     */
    public void notifyAutoUpdate() {
        EventData eventData = AFFacade.getEventData();
        _autoUpdateContainer.setVisibility(eventData.isUpdate() ? View.VISIBLE
                : View.GONE);
    }

    /**
     * Called by MenuViewer on the event notifications; repeats the marker check from onResume.
     */
    public void notifyEventChanged() {
        EventData eventData = AFFacade.getEventData();
        _icEventBall.setVisibility(eventData.isAutoMatchRead() ? View.GONE
                : View.VISIBLE);
    }
}
