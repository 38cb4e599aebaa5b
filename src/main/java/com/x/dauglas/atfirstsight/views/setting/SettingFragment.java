/*
 * A settings screen fragment that shows the account's photo, name with age and a bio of at most
 * 140 bytes, and lets the user edit and save the bio. The setup in onActivityCreated fills the
 * views from AFFacade.getAccountData() and wires touch, length and counter handlers on the bio
 * field. SettingViewer, registered in onResume and removed in onDestroyView, routes facade
 * notifications to the public notify* methods. Saving writes the bio into the account data, shows
 * a progress dialog and sends an async notification. A success or failure callback then dismisses
 * the dialog and either keeps the new bio or rolls it back from _preBio.
 */
package com.x.dauglas.atfirstsight.views.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.MotionEventCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.controller.utils.AFCommonUtils;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.views.fragments.HomeFragment;

import java.io.File;

public class SettingFragment extends Fragment
{
    private static final String TAG = "SettingFragment";

    public static final String NAME = TAG;

    /**
     * Set only by registerInputListener and cleared by removeInputListener, so the focus and
     * editor listeners are attached at most once between the two calls.
     */
    private boolean _registerListener = false;
    /**
     * Set by bind; the home button handler needs it, so bind must run before that button is
     * pressed.
     */
    private HomeFragment _homeFragment;
    /**
     * Static, assigned on each onCreateView and nulled in onDestroyView, so it points at the
     * latest inflated layout only while a view exists.
     */
    private static ViewGroup _root;

    @ViewInject(R.id.setting_text_name)        private TextView _textName;
    @ViewInject(R.id.setting_layout_photo)     private FrameLayout _imgPhoto;
    @ViewInject(R.id.setting_btn_display_bio)  private ImageButton _btnDisplayBio;
    @ViewInject(R.id.setting_edit_bio)         private EditText _editBio;
    @ViewInject(R.id.setting_edit_count)       private TextView _editCount;
    @ViewInject(R.id.setting_button_done)      private Button _btnDone;
    @ViewInject(R.id.setting_scrollView)       private ScrollView _scrollView;

    @ViewInject(R.id.setting_layout_top)       private View _settingTop;

    private BitmapUtils _bitmapUtils;
    private ProgressDialog _progress;
    /**
     * Last bio known to be saved, used by notifyProfileFailed to roll back the account data and
     * the edit field when an update fails.
     */
    private String _preBio;

    private static SettingFragment _settingFragment;
    /**
     * Returns null until some instance has called bind, and afterwards the most recently bound
     * instance.
     */
    public static SettingFragment getSettingFragment()
    {
        return _settingFragment;
    }

    public Fragment bind(HomeFragment homeFragment)
    {
        _homeFragment = homeFragment;
        _settingFragment = this;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        _root = (ViewGroup)inflater.inflate(R.layout.viewpager_setting, container, false);
        ViewUtils.inject(this, _root);
        return _root;
    }

    /**
     * Runs after the view exists, so the injected views can be filled from the account data here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        _bitmapUtils = new BitmapUtils(getActivity());
        AFAccountData accountData = AFFacade.getAccountData();

        notifyRefresh();

        MenuFragment.show(_root);

        notifyBirthdayChanged();

        // bio edit
        _preBio = accountData.getBIO();
        // A non-empty bio is shown in the edit field; an empty one hides the field until the
        // display-bio button reveals it.
        if (! _preBio.isEmpty()) {
            _editBio.setText(_preBio);
            _editBio.setVisibility(View.VISIBLE);
        } else {
            _preBio = "";
            _editBio.setText(_preBio);
            _editBio.setVisibility(View.GONE);
        }

        _settingTop.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (_editBio != null) {
                    // Cancel Input
                    _editBio.clearFocus();
                }
            }
        });

        // Dragging the scroll view drops focus from the bio field, which with the focus listener
        // registered cancels the edit; returning false still lets the scroll happen.
        _scrollView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (_editBio != null) {
                        // Cancel Input
                        _editBio.clearFocus();
                    }
                }

                // We don't want to consume the event, so return false.
                return false;
            }
        });

        // Caps the bio at MAX_TEXT_LIMIT, measuring the current text in bytes from getBytes() and
        // the incoming text in chars.
        InputFilter[] filters = new InputFilter[]
                {
                        new InputFilter.LengthFilter(MAX_TEXT_LIMIT)
                        {
                            @Override
                            public CharSequence filter(@NonNull CharSequence source,
                                                            int start, int end, @NonNull Spanned dest, int dstart, int dend) {

                                // keep is the room left after removing the range being replaced:
                                // with 130 bytes of ASCII text, no selection and 20 chars pasted,
                                // keep = 140 - (130 - 0) = 10, so only the first 10 chars are
                                // inserted.
                                int destLen = dest.toString().getBytes().length;
                                int sourceLen = end - start;
                                int keep = MAX_TEXT_LIMIT - (destLen - (dend - dstart));
                                CharSequence ret = null;

                                // No room returns an empty insertion, and enough room returns null
                                // so the source goes in unchanged.
                                if (keep <= 0) {
                                    ret =  "";
                                } else if (keep >= sourceLen) {
                                    ret =  null; // keep original
                                } else {
                                    // keep becomes an end index into source, and if its last kept
                                    // char is a high surrogate it is dropped so half a pair is
                                    // never inserted; if nothing remains the insertion is empty.
                                    keep += start;
                                    // don't split a surrogate pair
                                    if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                                        --keep;
                                    }
                                    ret = (keep == start) ? "" : source.subSequence(start, keep);
                                }

                                return ret;
                            }
        }
        };
        _editBio.setFilters(filters);

        _editBio.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the bytes left after each change, for example 135 after typing "hello".
                _editCount.setText("" + (MAX_TEXT_LIMIT - _editBio.getText().toString().getBytes().length));
            }
        });

        // A long press runs the same path as the display-bio button; returning false leaves the
        // long click unconsumed.
        _editBio.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                _btnDisplayBio.callOnClick();
                return false;
            }
        });

        _editBio.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = MotionEventCompat.getActionMasked(event);

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    // While dragging inside the bio field, the scroll view is told not to
                    // intercept, so the drag stays with the field instead of scrolling the page.
                    case MotionEvent.ACTION_MOVE:
                        _scrollView.requestDisallowInterceptTouchEvent(true);
                        break;
                }

                return false;
            }
        });
    }

    /**
     * Detaches both bio listeners and resets the flag so a later registerInputListener attaches
     * them again.
     */
    public void removeInputListener()
    {
        _editBio.setOnFocusChangeListener(null);
        _editBio.setOnEditorActionListener(null);
        _registerListener = false;
    }

    /**
     * Attaches the focus and editor listeners once; SettingViewer calls it and removeInputListener
     * on its register and clear notifications.
     */
    public void registerInputListener()
    {
        if (_registerListener) return;
        _editBio.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus scrolls to the info section and shows the Done button and counter;
                // losing focus runs notifyInputCancel, which reloads the saved bio and so discards
                // unsaved typing.
                if (hasFocus) {
                    // scroll to the info section
                    _scrollView.smoothScrollTo(0, (int)getActivity().findViewById(R.id.setting_layout_infos).getY());
                    // switch to ok
                    _btnDone.setVisibility(View.VISIBLE);
                    _editCount.setVisibility(View.VISIBLE);
                    // Focus input view
                    _editBio.setCursorVisible(true);
                } else {
                    // cancel input
                    notifyInputCancel();
                    // switch to settings
                    _btnDone.setVisibility(View.INVISIBLE);
                    _editCount.setVisibility(View.INVISIBLE);
                }
            }
        });
        _editBio.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                LogUtils.v("Key Code = " + (event == null ? "none" : event.getKeyCode()));

                // Enter and editor actions without a key event return false and get default
                // handling. Every other key returns true and is marked handled.
                return event != null && event.getKeyCode() != KeyEvent.KEYCODE_ENTER;
            }
        });
        _registerListener = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.v(TAG + ": onStart");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        LogUtils.v(TAG + ": onResume");

        // Each resume registers a new mediator under SettingViewer.NAME so facade notifications
        // reach this fragment.
        AFFacade.get().registerMediator(new SettingViewer(this));
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(_editBio.getWindowToken(), 0);

        // Removing the mediator here stops notifications from calling into a fragment whose views
        // are gone.
        AFFacade.get().removeMediator(SettingViewer.NAME);
        _root = null;
        LogUtils.v(TAG + ": onDestroyView");
    }

    @Override
    public void onPause() {
        super.onPause();

        // Hides the soft keyboard so it does not stay open while the fragment is paused.
        InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(_editBio.getWindowToken(), 0);
        LogUtils.v(TAG + ": onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.v(TAG + ": onStop");
    }

    @OnClick(R.id.setting_button_home)
    public void OnHomeButtonClicked(View v)
    {
        // Discards any edit in progress before switching the pager to the seek page through the
        // bound HomeFragment.
        notifyInputCancel();
        _homeFragment.openSeek();
    }

    @OnClick(R.id.setting_button_done)
    public void OnDoneButtonClicked(View v)
    {
       // Saves the bio edited in the field.
       notifyInputDone();
    }

    @OnClick(R.id.setting_btn_display_bio)
    public void onDisplayBioButtonClicked(View v)
    {
        // Reveals the field even when the bio was empty, focuses it, moves the cursor to the end
        // and forces the keyboard open.
        _editBio.setVisibility(View.VISIBLE);
        _editBio.requestFocus();
        _editBio.setSelection(_editBio.getText().length());

        InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        in.showSoftInput(_editBio,  InputMethodManager.SHOW_FORCED);
    }

    /**
     * Limit in bytes used by the input filter and by the remaining-count text.
     */
    private static final int MAX_TEXT_LIMIT = 140;

    @OnClick(R.id.setting_btn_facebook_album)
    public void onFacebookAlbumButtonClicked(View v)
    {
        // Shows a spinner the user cannot cancel; one of notifyFacebookAlbumCompleted, Failure or
        // Empty dismisses it when the async operation answers.
        _progress = new ProgressDialog(getActivity());
        //ProgressDialog的样式，转动的圈圈
        _progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Set Progressbar Indeterminate false
        _progress.setIndeterminate(false);
        //设置ProgressDialog 是否可以按退回按键取消
        _progress.setCancelable(false);
        _progress.show();

        AFFacade.get().sendAsyncNotification("fb_album_op");
    }

    @OnClick(R.id.setting_layout_photo)
    public void onImgPhotoClicked(View v)
    {
        // Drops any bio edit before asking the UI to show the avatar preview.
        notifyInputCancel();
        AFFacade.get().sendUINotification(250, "setting_avatar_preview_show");
    }

    /**
     * Hides the keyboard, the Done button and the counter, and resets the field to the saved bio,
     * hiding it when that bio is empty. If the fragment is detached, getActivity() returns null
     * and the resulting exception is logged rather than thrown.
     */
    public void notifyInputCancel()
    {
        try {
            // Cancel input
            InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            in.hideSoftInputFromWindow(_editBio.getWindowToken(), 0); //强制隐藏键盘

            // switch to settings
            _btnDone.setVisibility(View.INVISIBLE);
            _editCount.setVisibility(View.INVISIBLE);

            _editBio.setCursorVisible(false);

            AFAccountData accountData = AFFacade.getAccountData();
            _editBio.setText(accountData.getBIO());
            if (accountData.getBIO().isEmpty()) {
                _editBio.setVisibility(View.GONE);
            }

            _editBio.clearFocus(); //强制失去焦点
        }catch(Exception e) {
            LogUtils.e("skip :" + e);
        }
    }

    /**
     * Commits the field text into the account data, then shows a non-cancellable spinner and sends
     * "update_profire"; the outcome arrives through notifyProfileChanged or notifyProfileFailed.
     */
    public void notifyInputDone()
    {
        // Cancel input
        InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(_editBio.getWindowToken(), 0); //强制隐藏键盘
        // switch to settings
        _btnDone.setVisibility(View.INVISIBLE);
        _editCount.setVisibility(View.INVISIBLE);
        _editBio.setSelection(0);
        _editBio.setCursorVisible(false);

        AFAccountData accountData = AFFacade.getAccountData();
        // The bio must be stored before clearFocus below, because losing focus runs
        // notifyInputCancel, which reloads the field from the account data and would otherwise
        // revert it to the old bio.
        accountData.setBIO(_editBio.getText().toString());
        _editBio.clearFocus(); //强制失去焦点

        // do update profile
        _progress = new ProgressDialog(getActivity());
        //ProgressDialog的样式，转动的圈圈
        _progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        //ProgressDialog的提示信息
        _progress.setMessage("updating...");
        // Set Progressbar Indeterminate false
        _progress.setIndeterminate(false);
        //设置ProgressDialog 是否可以按退回按键取消
        _progress.setCancelable(false);

        _progress.show();

        AFFacade.get().sendAsyncNotification("update_profire");
    }

    /**
     * Success path of a profile update: shows or hides the field by the stored bio and records it
     * as the new rollback point.
     */
    public void notifyProfileChanged()
    {
        AFAccountData accountData = AFFacade.getAccountData();
        _editBio.setVisibility(accountData.getBIO().isEmpty() ? View.GONE : View.VISIBLE);

        // Later failures roll back to this text, so it must match what the update saved.
        _preBio = _editBio.getText().toString();

        if (_progress != null) {
            _progress.dismiss();
            _progress = null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("update profile successfully");
        builder.setPositiveButton("OK", null);
        builder.create().show();
    }

    /**
     * Failure path of a profile update: restores both the account data and the field to _preBio,
     * hiding the field when _preBio is empty.
     */
    public void notifyProfileFailed()
    {
        if (_progress != null) {
            _progress.dismiss();
            _progress = null;
        }

        AFAccountData accountData = AFFacade.getAccountData();
        accountData.setBIO(_preBio);
        _editBio.setText(_preBio);
        _editBio.setVisibility("".equals(_preBio) ? View.GONE : View.VISIBLE);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("update profile failed.");
        builder.setPositiveButton("OK", null);
        builder.create().show();
    }

    /**
     * Clearing first empties the cache and the photo tag, so the refresh reloads the image even
     * when its path is unchanged.
     */
    public void notifyPhotoChanged()
    {
        notifyClear();
        notifyRefresh();
    }

    /**
     * Shows the large avatar file if it exists, else the small one; with neither present it sends
     * two login-pull notifications.
     */
    public void notifyRefresh()
    {
        LogUtils.d(NAME + ": notifyRefresh");

        AFAccountData accountData = AFFacade.getAccountData();
        File imgFile = accountData.buildAvatarPath("large.jpg");
        if  (imgFile != null && imgFile.exists()) {
            displayPhoto(imgFile.getAbsolutePath());
        } else {
            imgFile = accountData.buildAvatarPath("small.jpg");
            if  (imgFile != null && imgFile.exists()) {
                displayPhoto(imgFile.getAbsolutePath());
            }
            else {
                AFFacade.get().sendNotification("LogInPullFromAccess");
                AFFacade.get().sendNotification("LogInPullFromAccessEx");
            }
        }
    }

    /**
     * The view's tag holds the path last displayed, so a repeat call with the same path skips
     * reloading the bitmap.
     */
    private void displayPhoto(String path)
    {
        String tag = (String) _imgPhoto.getTag();
        if (!path.equals(tag)) {
            _bitmapUtils.display(_imgPhoto, path);
            _imgPhoto.setTag(path);
        }
    }

    /**
     * Resetting the tag to "" makes the next displayPhoto call load again whatever path it gets.
     */
    public void notifyClear()
    {
        _bitmapUtils.clearCache();
        _imgPhoto.setTag("");
    }

    /**
     * Dismisses the album spinner without a message.
     */
    public void notifyFacebookAlbumCompleted()
    {
        if (_progress != null) {
            _progress.dismiss();
            _progress = null;
        }
    }

    public void notifyFacebookAlbumFailure()
    {
        if (_progress != null) {
            _progress.dismiss();
            _progress = null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("open facebook album failure");
        builder.setPositiveButton("OK", null);
        builder.create().show();
    }

    public void notifyFacebookEmpty()
    {
        if (_progress != null) {
            _progress.dismiss();
            _progress = null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("album empty.");
        builder.setPositiveButton("OK", null);
        builder.create().show();
    }

    /**
     * Shows the first name, adding the age only when calcAge returns a positive number, for
     * example "name, 25".
     */
    public void notifyBirthdayChanged()
    {
        AFAccountData accountData = AFFacade.getAccountData();
        int nAge = AFCommonUtils.calcAge((accountData.getBirthday2()), System.currentTimeMillis());
        String text = (nAge > 0) ? (accountData.getFirstName() + ", " + nAge)
                : accountData.getFirstName();
        _textName.setText(text);
        LogUtils.d(NAME + ": " + text);
    }


    /**
     * Reuses a progress dialog that is already showing, only clearing its message; otherwise
     * creates and shows a new non-cancellable spinner.
     */
    public void notifyPermissionStart()
    {
        if (_progress != null && _progress.isShowing()) {
            _progress.setMessage("");
        } else {
            _progress = new ProgressDialog(getActivity());
            //ProgressDialog的样式，转动的圈圈
            _progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            //ProgressDialog的提示信息
            _progress.setMessage("");
            // Set Progressbar Indeterminate false
            _progress.setIndeterminate(false);
            //设置ProgressDialog 是否可以按退回按键取消
            _progress.setCancelable(false);

            _progress.show();
        }
    }

    public void notifyPermissionOkay()
    {
        // Shows a spinner only when none exists; an existing dialog that is showing gets its
        // message cleared, and one that exists but is not showing is left untouched.
        if (_progress == null) {
            _progress = new ProgressDialog(getActivity());
            //ProgressDialog的样式，转动的圈圈
            _progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Set Progressbar Indeterminate false
            _progress.setIndeterminate(false);
            //设置ProgressDialog 是否可以按退回按键取消
            _progress.setCancelable(false);

            _progress.show();
        } else if (_progress.isShowing()) {
            _progress.setMessage("");
        }
    }

    /**
     * Closes any progress dialog, and sets the field to null so later calls create a new one.
     */
    public void notifyPermissionFail()
    {
        if (_progress != null) {
            _progress.dismiss();
            _progress = null;
        }
    }

}
