/*
 * Hosts the login screen: a login button over a four-page introduction pager with a tab indicator.
 * A click disables the button, shows a spinner and sends a LOGIN notification. The LoginView
 * mediator, registered in onActivityCreated and removed in onDestroy, answers with
 * notifyLoginError or notifyAccountKicked, and calls notifyProgressClose on its removal. The error
 * and kick paths re-enable the button, while the close path keeps it disabled. show() is the
 * static entry point that swaps this fragment into the activity's default container.
 */
package com.x.dauglas.atfirstsight.views.logins;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.statistics.AFStatType;
import com.x.dauglas.atfirstsight.views.common.AFItemViewHolder;

import in.srain.cube.views.pager.TabPageIndicator;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class LoginFragment extends Fragment {
    // ----------------------------------------------------------------
    // xml views
    // ----------------------------------------------------------------
    @ViewInject(R.id.login_login_button) private Button _btnLogin;
    // ----------------------------------------------------------------
    // non-xml views
    // ----------------------------------------------------------------
    private ProgressDialog _progress;
    private AlertDialog _dialog;

    public LoginFragment() {super();}
    /**
     * Uses the facade's current activity, which must be a FragmentActivity.
     * commitAllowingStateLoss lets the replacement go through even after the activity has saved
     * its state, at the cost of that transaction not being restored.
     */
    public static void show() {
        FragmentActivity act = (FragmentActivity)AFFacade.getActivity();
        act.getSupportFragmentManager().beginTransaction().replace(R.id.default_fragment_1, new LoginFragment()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commitAllowingStateLoss();
    }
    /**
     * Maps a negative error code to a log hint and a statistics reason. Example: -3 logs a profile
     * fetch error and sends stat_login_error with the network reason; -11 and any unknown code
     * only log, because reason stays null.
     */
    public void notifyLoginError(int type) {
        String hint; AFStatType.LOGIN_FAILED_REASON reason = null;
        switch(type) {
            case -1: hint = "not have server config"; reason = AFStatType.LOGIN_FAILED_REASON.LOGIN_FAILED_NETWORK_PROBLEM; break;
            case -2: hint = "facebook login error"; reason = AFStatType.LOGIN_FAILED_REASON.LOGIN_FAILED_3RD_PARTY_PROBLEM; break;
            case -3: hint = "fetch Facebook profile error"; reason = AFStatType.LOGIN_FAILED_REASON.LOGIN_FAILED_NETWORK_PROBLEM; break;
            case -4: hint = "fetch Facebook picture screenWxH error"; reason = AFStatType.LOGIN_FAILED_REASON.LOGIN_FAILED_NETWORK_PROBLEM; break;
            case -5: hint = "download Facebook picture 50x50 error"; reason = AFStatType.LOGIN_FAILED_REASON.LOGIN_FAILED_NETWORK_PROBLEM; break;
            case -6: hint = "download Facebook source picture error"; reason = AFStatType.LOGIN_FAILED_REASON.LOGIN_FAILED_NETWORK_PROBLEM; break;
            case -7: hint = "upload Facebook source pic to access server"; reason = AFStatType.LOGIN_FAILED_REASON.LOGIN_FAILED_UPLOAD_TO_SERVER; break;
            case -8: hint = "bind device failed"; reason = AFStatType.LOGIN_FAILED_REASON.LOGIN_FAILED_UPLOAD_TO_SERVER; break;
            case -9: hint = "bind user data failed"; reason = AFStatType.LOGIN_FAILED_REASON.LOGIN_FAILED_UPLOAD_TO_SERVER; break;
            case -10: hint = "login access server failed"; reason = AFStatType.LOGIN_FAILED_REASON.LOGIN_FAILED_SERVER_SIDE_PROBLEM; break;
            case -11: hint = "Facebook must have 'birthday' permission"; break;
            case -12: hint = "download facebook source picture from server error"; reason = AFStatType.LOGIN_FAILED_REASON.LOGIN_FAILED_DOWNLOAD_FROM_SERVER; break;
            default: hint = "unknown error."; break;
        }
        LogUtils.d("LoginFragment: "+hint);
        // Re-enabled so the user can try again. The progress dialog exists only after the login
        // button has been clicked, hence the null check.
        _btnLogin.setEnabled(true);
        if (_progress != null) _progress.cancel();
        if (reason != null) AFFacade.get().sendNotification("stat_login_error", reason);
    }
    public void notifyProgressClose() {
        if (_progress != null) _progress.cancel();
        // LoginView is removed on the login thread; the button belongs to the main thread.
        _btnLogin.post(new Runnable() {
            @Override public void run() {
                _btnLogin.setEnabled(false);
            }
        });
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_login, container, false);
        ViewUtils.inject(this, root);
        return root;
    }
    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AFFacade.get().registerMediator(new LoginView(this));
        // Looked up through the activity rather than this fragment's root, so these ids must be
        // present in the activity's view hierarchy by this point.
        ViewPager fragmentViewPager = ((ViewPager)getActivity().findViewById(R.id.viewpager_introductions));
        ArrayList<LoginChildFragment> loginPageFragments = new ArrayList<>();
        // Pages are numbered 1 to 4 to match the layouts LoginChildFragment knows.
        for(int i=1; i<=4; ++i) loginPageFragments.add(LoginChildFragment.create(i));
        // Uses the FragmentManager this fragment was added through, not its child manager.
        LoginAdapter loginPageAdapter = new LoginAdapter(this.getFragmentManager(), loginPageFragments);
        fragmentViewPager.setAdapter(loginPageAdapter);
        fragmentViewPager.setCurrentItem(0);
        TabPageIndicator loginPageIndicator = (TabPageIndicator) getActivity().findViewById(R.id.viewpager_tab_indicator);
        // Each tab of the indicator is drawn with an AFItemViewHolder bound to the activity.
        loginPageIndicator.setViewHolderCreator(new TabPageIndicator.ViewHolderCreator() {
            @Override public TabPageIndicator.ViewHolderBase createViewHolder() {
                return new AFItemViewHolder(getActivity());
            }
        });
        loginPageIndicator.setViewPager(fragmentViewPager);
    }
    @Override public void onDestroy() {
        super.onDestroy();
        AFFacade.get().removeMediator(LoginView.NAME);
    }

    @OnClick(R.id.login_login_button) public void onLoginButtonClicked(View v) {
        _btnLogin.setEnabled(false);
        _progress = new ProgressDialog(getActivity()); // prepare progress dialog
        _progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        _progress.setMessage("Logging in...");
        _progress.setIndeterminate(false);
        // Not cancelable, so the spinner stays until notifyLoginError or notifyProgressClose
        // cancels it.
        _progress.setCancelable(false);
        _progress.show();
        // The outcome arrives later through LoginView; nothing here waits for it.
        AFFacade.get().sendNotification("LOGIN");
    }
    public void notifyAccountKicked() {
        _btnLogin.setEnabled(true);
        // The dialog is built once and reused, and it is shown only if not already visible, so
        // repeated kicks don't stack dialogs.
        if (_dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.account_kicked_text);
            builder.setPositiveButton("OK", null);
            _dialog = builder.create();
        }
        if (!_dialog.isShowing()) _dialog.show();
    }
}
