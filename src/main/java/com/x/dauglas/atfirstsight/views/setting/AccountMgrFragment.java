/*
 * Shows the account-management panel, where the user can log out or delete the account. show()
 * adds the fragment into default_fragment_2 over a given container. The inflated view and that
 * container are kept in static fields so the static cancel() can hand both to the fragment helper.
 * While the fragment is resumed, an AccountMgrViewer is registered, so DELETE_ACCOUNT_UI_OKAY and
 * DELETE_ACCOUNT_UI_FAILED come back as notifyDeleteAccountOkay() and notifyDeleteAccountFailed().
 * Those calls close the spinner and the confirmation dialog that showDeleteAccountDialog() opened.
 * The home UI is disabled on resume and enabled again when the view is destroyed.
 */
package com.x.dauglas.atfirstsight.views.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.views.common.AFConfirmSheet;
import com.x.dauglas.atfirstsight.views.common.AFFragmentHelper;
import com.x.dauglas.atfirstsight.views.common.AFSlipRightHelper;

public class AccountMgrFragment extends  Fragment {

    /**
     * Delete-confirmation dialog; it is set by showDeleteAccountDialog() and nulled once a delete
     * result arrives.
     */
    private AlertDialog _dialog;
    /**
     * Spinner shown after the user confirms deletion; it cannot be cancelled and stays up until
     * the viewer relays a result.
     */
    private ProgressDialog _progress;

    /**
     * These are static so the static cancel() can pass the inflated view and its container to the
     * fragment helper. Both are cleared on every cancel and when the tracked view is destroyed,
     * so only one instance is tracked at a time.
     */
    private static ViewGroup _root;
    private static ViewGroup _parentView;

    /**
     * The container must be stored before the fragment inflates, because onCreateView passes
     * _parentView to the slip helper. Popping the back stack closes the panel with animation, and
     * reshowing needs no refresh.
     */
    public static void show(ViewGroup container) {
        _parentView = container;
        AFFacade.getFragmentHelper()
            .add(R.id.default_fragment_2, new AccountMgrFragment(), AccountMgrViewer.NAME, container,
                 new AFFragmentHelper.OnPopBackStackListener() {
                   @Override
                   public void onPopBackStack() {cancel(true);}

                   @Override
                   public void onReshow() {
                   }
                 });
    }

    /**
     * The helper gets the current view and container first; the statics are cleared only
     * afterwards.
     */
    public static void cancel(boolean needAnimation) {
        AFFacade.getFragmentHelper().cancel(AccountMgrViewer.NAME, needAnimation, _root, _parentView);
        _root = null;
        _parentView = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, and the click handlers are injected against this view
        // rather than the activity.
        _root = (ViewGroup)inflater.inflate(R.layout.setting_account_mgr, container, false);
        ViewUtils.inject(this, _root);
        // When a right swipe finishes, the panel closes through cancel(false), with no extra
        // animation.
        AFSlipRightHelper slipHelper = new AFSlipRightHelper(getActivity(), _root, _parentView, null);
        slipHelper.setOnSlipEndListener(
            new AFSlipRightHelper.OnSlipEndListener() {
              @Override
              public void onSlipEnd() {
                cancel(false);
              }
            }
        ).start();
        return _root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new viewer is registered on every resume, so delete results reach this instance;
        // onDestroyView removes it by name.
        AFFacade.get().registerMediator(new AccountMgrViewer(this));
        AFFacade.get().sendUINotification("HOME_UI_DISABLE");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AFFacade.get().removeMediator(AccountMgrViewer.NAME);
        AFFacade.get().sendUINotification("HOME_UI_ENABLE");
        AFFacade.getFragmentHelper().removeFragment(AccountMgrViewer.NAME);
        // This identity check means that if another instance has since replaced the statics, its
        // view and container are left in place.
        if (_root == getView()) {
            _root = null;
            _parentView = null;
        }
    }

    @OnClick(R.id.setting_account_mgr_delete)
    public void onTapDeleteAccount(View v) {
        showDeleteAccountDialog();
    }

    /**
     * Touches outside do not dismiss the sheet, and only confirming sends LOGOUT through
     * sendAsyncNotification.
     */
    @OnClick(R.id.setting_account_mgr_logout)
    public void onLogoutClicked(View v) {
        AFConfirmSheet sheet = new AFConfirmSheet(getActivity());
        sheet.setCanceledOnTouchOutside(false);
        sheet.show();
        sheet.setOnConfirmListener(new AFConfirmSheet.OnConfirmListener() {
            @Override
            public void onConfirm() {
                AFFacade.get().sendAsyncNotification("LOGOUT");
            }
        });
    }

  @OnClick(R.id.setting_account_mgr_close)
  public void onTapClose(View v) {
    AccountMgrFragment.cancel(true);
  }

    /**
     * Closes the spinner, then the dialog, and nulls both, so a repeated notification does
     * nothing.
     */
    public void notifyDeleteAccountOkay() {
        if (null != _progress) {
            _progress.cancel();
            _progress = null;
        }
        if (null != _dialog) {
            _dialog.cancel();
            _dialog = null;
        }
    }

    /**
     * Closes the same two dialogs, then reports the failure in a new alert whose only button has
     * no listener and just dismisses it.
     */
    public void notifyDeleteAccountFailed() {
        if (null != _progress) {
            _progress.cancel();
            _progress = null;
        }
        if (null != _dialog) {
            _dialog.cancel();
            _dialog = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.dlg_del_account_failed);
        builder.setNegativeButton(R.string.dlg_del_account_failed_ok, null);
        builder.create().show();
    }

    public void showDeleteAccountDialog() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_delete_account, null);
        ImageView pict = (ImageView)view.findViewById(R.id.dialog_delete_account_pict);
        byte gender = AFFacade.getAccountData().getGender();
        // A gender value of 1 picks the girl picture; any other value picks the boy picture.
        if (1 == gender) {
            pict.setImageResource(R.mipmap.delete_account_girl);
        } else {
            pict.setImageResource(R.mipmap.delete_account_boy);
        }
        // Yes sends DELETE_ACCOUNT and shows the spinner on top of this dialog, which stays open
        // until a result notification closes both.
        view.findViewById(R.id.dialog_delete_account_yes).setOnClickListener(
            new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    AFFacade.get().sendAsyncNotification("DELETE_ACCOUNT");
                    _progress = new ProgressDialog(getActivity());
                    _progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    _progress.setIndeterminate(false);
                    _progress.setCancelable(false);
                    _progress.show();
                }
            }
        );
        // No only closes the dialog. _dialog is assigned below before the dialog is shown, so it
        // is set by the time a button can be tapped.
        view.findViewById(R.id.dialog_delete_account_no).setOnClickListener(
            new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    _dialog.cancel();
                }
            }
        );
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        _dialog = builder.create();
        _dialog.show();
    }
}
