/*
 * Runs the chat screen for the friend currently selected in the friend data. The static show and
 * cancel methods add and remove the fragment through the facade's fragment helper, and cancel may
 * also pop a rating dialog. onActivityCreated calls init, which wires the input and then, after
 * LOAD_DATA_DELAY ms, restores the draft, loads messages and sets up pull-to-refresh and the
 * emotion pages; onResume registers a ChatViewer and installs the focus listener, waiting the same
 * delay if loading is still pending. The emotion panel and the action menu are toggles that close
 * each other by chaining their animations. _root and _parentView are static, so they are shared by
 * whichever instance is showing.
 */
package com.x.dauglas.atfirstsight.views.chat;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.models.EmotionData;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityFriend;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityMessageHistory;
import com.x.dauglas.atfirstsight.main.models.friend.AFFriendData;
import com.x.dauglas.atfirstsight.main.models.message.MessageData;
import com.x.dauglas.atfirstsight.statistics.AFStatType;
import com.x.dauglas.atfirstsight.views.adapters.AFMessageListAdapter;
import com.x.dauglas.atfirstsight.views.common.AFAnimatoionHelper;
import com.x.dauglas.atfirstsight.views.common.AFFragmentHelper;
import com.x.dauglas.atfirstsight.views.common.AFItemViewHolder;
import com.x.dauglas.atfirstsight.views.common.AFPopRateDialog;
import com.x.dauglas.atfirstsight.views.common.AFSlipRightHelper;
import com.x.dauglas.atfirstsight.views.setting.MenuFragment;
import com.x.dauglas.quickframework.utils.KeyboardUtils;
import com.x.dauglas.quickframework.utils.MainThread;

import in.srain.cube.util.LocalDisplay;
import in.srain.cube.views.pager.TabPageIndicator;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class ChatFragment extends Fragment {

    /**
     * Height in dp of the single-line input box; each extra text line adds one line height, up to
     * five lines.
     */
    static final int EDIT_TEXT_ORIGIN_HEIGHT = 50;
    /**
     * Milliseconds that init waits before loading, and that onResume waits when loading is still
     * pending.
     */
    static final int LOAD_DATA_DELAY = 300;
    /**
     * 2 * 3600 * 1000 = 7,200,000 ms, the two hours of accumulated foreground time needed before
     * the rating dialog may show.
     */
    static final long POP_RATE_LAUNCH_DURATION = 2 * 3600 * 1000;
    /**
     * 7 * 24 * 3600 * 1000 = 604,800,000 ms, the minimum gap since the last rating pop.
     */
    static final long POP_RATE_WEEKLY = 7 * 24 * 3600 * 1000;

    /**
     * Set by show and cleared by cancel; it is passed to the fragment helper and the swipe helper.
     */
    private static ViewGroup _parentView = null;
    @ViewInject(R.id.chat_layout_bottom)
    private View _layoutBottom;
    /**
     * Set in onCreateView and nulled by cancel, which is why the touch and focus handlers check it
     * for null first.
     */
    private static RelativeLayout _root;
    /**
     * True from the start of init until the deferred load finishes with a pull-to-refresh frame.
     * While it is true, the back and detail taps are ignored and onResume defers its work. It
     * stays true if the frame lookup failed.
     */
    private boolean _isDelay = false;
    @ViewInject(R.id.chat_list_message)
    private ListView _listMessage;
    @ViewInject(R.id.chat_button_back)
    private Button _btnBack;
    @ViewInject(R.id.chat_btn_yo)
    private ImageButton _btnYO;
    @ViewInject(R.id.chat_btn_emo)
    private CheckBox _toggleEmo;
    @ViewInject(R.id.chat_ic_friend)
    private ImageView _btnDetail;
    @ViewInject(R.id.chat_edit_input_layout)
    private View _inputLayout;
    @ViewInject(R.id.chat_edit_input)
    private EditText _editInput;
    @ViewInject(R.id.chat_btn_send)
    private Button _btnSend;
    @ViewInject(R.id.chat_layout_emotion)
    private View _emoLayout;
    @ViewInject(R.id.viewpager_tab_indicator)
    private TabPageIndicator _vpEmoPageIndicator;
    @ViewInject(R.id.chat_pager_emotions)
    private ViewPager _vpEmo;
    @ViewInject(R.id.chat_btn_actions)
    private CheckBox _toggleActions;
    @ViewInject(R.id.touch_isolation)
    private View _touchIsolation;
    /**
     * The current panel slide animator; clearEmoView reads whether it is running to decide whether
     * to act.
     */
    private AFAnimatoionHelper _animatorHelper;
    /**
     * True until the emotion pages are built; clearEmoView(true) sets it again so the pages are
     * rebuilt the next time the panel opens.
     */
    private boolean _emoNeedDisplay = true;
    private AFEntityFriend _friend;
    @ViewInject(R.id.chat_emo_preview_layout)
    private View _previewLayout;
    @ViewInject(R.id.chat_emo_preview_content)
    private GifImageView _preivewContent;
    private AFMessageListAdapter _adapterMessage;
    private ProgressDialog _progress;
    private PtrClassicFrameLayout _ptrFrame;

    /**
     * The single filter slot, installed on the input when a draft is restored or when the input
     * gains focus.
     */
    private InputFilter[] filters = new InputFilter[1];
    /**
     * Attached only while the input has focus, or from the moment a draft is restored. It keeps
     * the send button, the saved draft and the input height in step with the text.
     */
    private TextWatcher _watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The send button shows only when the text is non-empty.
            changeSendBtn(false);
        }

        @Override
        public void afterTextChanged(Editable s) {
            LogUtils.d("chatFragment: input " + s);
            if (s.length() >= 0) {
                // The typing notification goes out only for non-empty text. The draft is saved
                // even when the text is empty, which erases it once the user deletes everything.
                if (s.length() > 0) {
                    AFFacade.get().sendAsyncNotification("msg_typing");
                }

                AFFriendData friendData = AFFacade.getFriendData();
                friendData.setFriendDraft(_friend, s.toString());
                AFFacade.get().sendAsyncNotification("FRIEND_LOAD");
            }

            // Example: 3 lines with a 40 px line height and dp2px(50) = 100 gives 100 + 40 * 2 =
            // 180 px. Eight lines are capped at 5, giving 100 + 160 = 260 px.
            int lines = _editInput.getLineCount();
            if (lines > 5) {
                lines = 5;
            }
            int height = LocalDisplay.dp2px(EDIT_TEXT_ORIGIN_HEIGHT) +
                    _editInput.getLineHeight() * (lines - 1);
            _inputLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        }
    };

    /**
     * Returns true only when the user has not rated, accumulated foreground time has reached two
     * hours, and more than a week has passed since the last pop. frontTime adds the current
     * session (now minus launch time) to the stored duration. Example: a stored 1.5 h plus a 40
     * min session gives 2 h 10 min, which passes; a last pop 8 days ago also passes, so the result
     * is true.
     */
    private static boolean checkRateCondition() {
        boolean shouldDisplay = false;

        AFAccountData accountData = AFFacade.getAccountData();

        long frontTime = accountData.getLaunchDuration() + System.currentTimeMillis() -
                accountData.getLaunchTime();
        long latestRateTime = System.currentTimeMillis() - accountData.getLastRatePopTime();
        if (!accountData.isRated()) {

            if (frontTime >= POP_RATE_LAUNCH_DURATION) {
                if (latestRateTime > POP_RATE_WEEKLY) {
                    shouldDisplay = true;

                }
            }
        }

        return shouldDisplay;
    }

    /**
     * If the main body fragment is visible, it is removed first and the chat is shown 400 ms
     * later. The delayed runnable reads the static _parentView, so another show call within those
     * 400 ms changes its target.
     */
    public static void show(ViewGroup v) {
        _parentView = v;
        final FragmentActivity activity = (FragmentActivity) AFFacade.getActivity();
        final Fragment mainBody =
                activity.getSupportFragmentManager().findFragmentByTag("MainBodyViewer");
        if (mainBody != null && mainBody.isVisible()) {

            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.remove(mainBody);

            // Allowing state loss lets the removal commit even after the activity has saved its
            // state.
            ft.commitAllowingStateLoss();

            MainThread.runDelay(new Runnable() {
                @Override
                public void run() {
                    showChatFragment(_parentView);
                }
            }, 400);
        } else {
            showChatFragment(v);
        }
    }

    /**
     * Builds a new instance each time and adds it to default_fragment_2 under the tag
     * "AFViewChat". Popping the back stack cancels with animation, and a reshow reruns init on
     * that same instance.
     */
    private static void showChatFragment(ViewGroup v) {

        LogUtils.d("showChatFragment !");
        final ChatFragment chatFragment = new ChatFragment();

        AFFacade.getFragmentHelper().add(R.id.default_fragment_2,
                chatFragment, "AFViewChat", v, new AFFragmentHelper.OnPopBackStackListener() {
            @Override
            public void onPopBackStack() {
                ChatFragment.cancel(true);
            }

            @Override
            public void onReshow() {
                chatFragment.init();
            }
        });

    }

    /**
     * The helper gets _root and _parentView before they are nulled, so this order must be kept. It
     * also drops the action menu mediator, if one is registered, and may then show the rating
     * dialog.
     */
    public static void cancel(boolean needAnimation) {
        AFFacade.getFragmentHelper().cancel("AFViewChat", needAnimation, _root, _parentView);

        _root = null;
        _parentView = null;


        if (AFFacade.get().hasMediator("chat_actions")) {
            AFFacade.get().removeMediator("chat_actions");
        }

        final AFAccountData accountData = AFFacade.getAccountData();
        // Both the pop flag and the time condition must hold. The pop time is recorded and the
        // flag cleared before the dialog shows, so it appears once per time the flag is set.
        // Confirming marks the account as rated, which makes checkRateCondition false from then
        // on.
        if (accountData.isPopRate() && checkRateCondition()) {
            accountData.setLastRatePopTime(System.currentTimeMillis());
            accountData.setPopRate(false);

            AFPopRateDialog rateDialog = new AFPopRateDialog(AFFacade.getContext());
            rateDialog.setCanceledOnTouchOutside(false);
            rateDialog.show();
            rateDialog.setOnConfirmListener(new AFPopRateDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    accountData.setRated(true);

                    MenuFragment.rateOurApp();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // ViewUtils.inject fills every @ViewInject field from this root, so it must run before any
        // of those fields is used.
        _root = (RelativeLayout) inflater.inflate(R.layout.viewpager_chat, container, false);


        ViewUtils.inject(this, _root);


        return _root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // init is called from here because it needs getActivity, and again from the onReshow
        // callback.
        init();
    }

    private void init() {
        try {
            _isDelay = true;

            // Touching the list closes the adapter's operation layout, moves focus off the input
            // (the focus listener then hides the keyboard) and closes open panels. It returns
            // false so the list still scrolls.
            _listMessage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (_adapterMessage != null) {
                        _adapterMessage.closeOperationLayout();
                    }

                    if (_root != null) {
                        _root.requestFocusFromTouch();
                    }
                    _editInput.clearFocus();
                    closeSubFragment(false);
                    return false;
                }
            });


            // Starts with both the action toggle and the emotion toggle unchecked.
            setCheckBoxChecked(false);
            _toggleEmo.setChecked(false);


            final MessageData messageData = AFFacade.getMessageData();
            final AFFriendData friendData = AFFacade.getFriendData();
            _friend = friendData.getSelectedFriendEntity();
            if (_friend != null) {
                _btnBack.setText(_friend.getNickname());
            }

            // Drops whitespace-only input into an empty field
            filters[0] = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence charSequence, int start, int end, Spanned dst, int dstart, int dend) {
                    // A null source becomes empty. A deletion (empty source over a non-empty
                    // range) returns empty, so the delete proceeds. Example: typing a space into
                    // an empty field inserts nothing, while a space after "hi" is kept because the
                    // field is not blank.
                    if (charSequence == null) {
                        charSequence = "";
                    } else if (dst.toString().trim().isEmpty() &&
                            charSequence.toString().trim().isEmpty()) {
                        charSequence = "";
                    } else if (charSequence.length() == 0 && dstart < dend) {
                        charSequence = "";
                    }

                    return charSequence;
                }
            };


            // Deferred by LOAD_DATA_DELAY. It marks the friend's messages read, records the visit,
            // restores the draft, sets up refresh, loads the first messages and builds the emotion
            // pages.
            MainThread.runDelay(new Runnable() {
                public void run() {
                    if (_friend != null) {
                        messageData.readAllMessage(_friend.getFriendUID());
                        friendData.browseFriend(_friend);
                        _btnBack.setText(_friend.getNickname());
                        String draft = friendData.getDraft(_friend.getFriendUID());
                        // The watcher and filter are attached before setText, so restoring the
                        // draft resizes the input and shows the send button. With an empty draft,
                        // the focus listener attaches them later instead.
                        if (!draft.isEmpty()) {
                            _editInput.addTextChangedListener(_watcher);
                            _editInput.setFilters(filters);
                            _editInput.setText(draft);

                        }

                        AFFacade.get().sendAsyncNotification("FRIEND_LOAD");
                    }

                    // Clearing the adapter makes the next notifyDataChanged build a fresh one,
                    // which matters when init reruns on reshow.
                    _adapterMessage = null;
                    try {
                        // If the lookup throws (for example, when the fragment is no longer
                        // attached), the frame is null and the rest of the setup is skipped.
                        _ptrFrame = (PtrClassicFrameLayout) getActivity().findViewById(R.id.chat_ptr_layout);
                    } catch (Exception e) {
                        LogUtils.i("ChatFragment onActivityCreated Exception 手速太快了" + e);
                        _ptrFrame = null;
                    }

                    if (_ptrFrame != null) {
                        _ptrFrame.setLastUpdateTimeRelateObject(this);
                        // Pulling is allowed only when the message list is scrolled to its top. A
                        // refresh fetches messages, and notifyDataChanged ends it through
                        // refreshComplete.
                        _ptrFrame.setPtrHandler(new PtrHandler() {
                            @Override
                            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
                                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, _listMessage, header);
                            }

                            @Override
                            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                                messageData.fetchMessages();
                                AFFacade.get().sendAsyncNotification("msg_disprep", false);
                            }
                        });
                        _ptrFrame.setResistance(1.7f);
                        _ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
                        _ptrFrame.setDurationToClose(200);
                        _ptrFrame.setDurationToCloseHeader(500);
                        // Refresh fires on release rather than mid-pull, and the header stays
                        // visible until refreshComplete.
                        _ptrFrame.setPullToRefresh(false);
                        _ptrFrame.setKeepHeaderWhenRefresh(true);


                        messageData.initialMessage();

                        initEmofragments();

                        AFFacade.get().sendAsyncNotification("msg_disprep", true);
                        AFFacade.getEmotionData().initBitmap();

                        // Cleared last, so back and detail taps stay blocked until everything
                        // above has run.
                        _isDelay = false;
                    }
                }
            }, LOAD_DATA_DELAY);
        } catch (Exception e) {
            LogUtils.i("ChatFragment onActivityCreated Exception" + e);
        }


        // This runs even if the try block above failed. Swiping right closes the chat without the
        // exit animation.
        new AFSlipRightHelper(getActivity(), _root, _parentView, _touchIsolation)
                .setOnSlipEndListener(new AFSlipRightHelper.OnSlipEndListener() {
                    @Override
                    public void onSlipEnd() {
                        cancel(false);
                    }
                }).start();
    }

    /**
     * Gaining focus re-adds the watcher (removing it first keeps only one registration), installs
     * the filter, closes the action UI, hides the emotion panel and shows the keyboard. Losing
     * focus detaches the watcher and hides the keyboard.
     */
    private void resume() {
        try {
            _editInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        _editInput.removeTextChangedListener(_watcher);
                        _editInput.addTextChangedListener(_watcher);
                        _editInput.setFilters(filters);
                        AFFacade.get().sendUINotification("CHAT_UI_ACTION_CLOSE");
                        _emoLayout.setVisibility(View.GONE);
                        _toggleEmo.setChecked(false);

                        new KeyboardUtils(getActivity()).show(_editInput);
                    } else {
                        _editInput.removeTextChangedListener(_watcher);
                        new KeyboardUtils(getActivity()).hide(_editInput);


                        // Focus moves to the root so the input no longer holds it.
                        if (_root != null) {
                            _root.requestFocusFromTouch();
                        }

                        _editInput.clearFocus();
                    }

                    LogUtils.d("hasFocus= " + hasFocus);
                }
            });

            AFFacade.get().sendUINotification("msg_dplayadd");
            setCheckBoxChecked(false);
        } catch (Exception e) {
            LogUtils.i("ChatFragment onResume Exception" + e);
        }
    }

    @Override
    public void onResume() {
        LogUtils.d("ChatFragment: onResume");
        super.onResume();

        // A new ChatViewer is registered on every resume.
        AFFacade.get().registerMediator(new ChatViewer(this));

        // Scheduled later with the same delay as init's load, so resume follows the deferred load.
        if (_isDelay) {
            MainThread.runDelay(new Runnable() {
                @Override
                public void run() {
                    resume();
                }
            }, LOAD_DATA_DELAY);
        } else {
            resume();
        }
    }

    @Override
    public void onPause() {
        LogUtils.v("chat pause...");

        // With false, clearEmoView only slides the panel away when an animator exists and is idle.
        clearEmoView(false);
        AFFacade.get().removeMediator("chat_actions");


        _editInput.clearFocus();
        // Removing the focus listener stops focus changes while paused from showing the keyboard.
        _editInput.setOnFocusChangeListener(null);
        super.onPause();


    }

    @Override
    public void onDestroyView() {
        // Closes the action UI, detaches input listeners and clears emotion data, then re-enables
        // the home UI and drops the helper's record of this fragment.
        AFFacade.get().sendUINotification("CHAT_UI_ACTION_CLOSE");


        _editInput.clearFocus();
        _editInput.removeTextChangedListener(_watcher);

        EmotionData proxyEmotion = AFFacade.getEmotionData();
        if (proxyEmotion != null) {
            proxyEmotion.clear();
        }

        LogUtils.d("ChatFragment: onDestroyView");

        AFFacade.get().removeMediator("AFViewChat");
        AFFacade.get().sendUINotification("HOME_UI_ENABLE");

        AFFacade.getFragmentHelper().removeFragment("AFViewChat");

        super.onDestroyView();
    }

    @OnClick(R.id.chat_btn_send)
    public void onSendButtonClicked(View v) {
        // A visible preview means the selected emotion is sent instead of the text, whatever the
        // input holds.
        if (_previewLayout.getVisibility() == View.VISIBLE) {

            EmotionData emoProxy = AFFacade.getEmotionData();
            MessageData msgProxy = AFFacade.getMessageData();
            msgProxy.addPendingMessage(MessageData.MsgContentType.kEMOTION,
                    emoProxy.getSelectedEmotionItem());
            AFFacade.get().sendAsyncNotification("msg_pend");

            AFFacade.get().sendNotification("stat_contact", AFStatType.CONTACT_TYPE.CONTACT_TYPE_STICKER);
        } else {


            // Empty text shows a toast and stops. Otherwise the field, its height and the draft
            // are reset before trimming, so whitespace-only text is cleared but not sent. Example:
            // "  hi  " sends "hi", while "   " clears the field and sends nothing.
            String willSendText = _editInput.getText().toString();
            if (willSendText.isEmpty()) {
                Toast.makeText(getActivity(), "can not empty", Toast.LENGTH_LONG).show();
                return;
            }
            _editInput.setText("");
            // The height is reset explicitly because the watcher, which would resize it, may not
            // be attached.
            _inputLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LocalDisplay.dp2px(EDIT_TEXT_ORIGIN_HEIGHT)));

            AFFriendData friendData = AFFacade.getFriendData();
            friendData.setFriendDraft(_friend, "");


            willSendText = willSendText.trim();
            if (willSendText.isEmpty()) {
                return;
            }

            MessageData messageData = AFFacade.getMessageData();
            messageData.addPendingMessage(MessageData.MsgContentType.kTEXT, willSendText);
            AFFacade.get().sendAsyncNotification("msg_pend");

            AFFacade.get().sendNotification("stat_contact", AFStatType.CONTACT_TYPE.CONTACT_TYPE_TEXT);
        }

        // Restores the send/YO button state after either kind of send.
        changeSendBtn(false);
    }

    @OnClick(R.id.chat_btn_yo)
    public void onYOButtonClicked(View v) {
        // Sends the "yorc" notification with the uid of the friend chosen in init.
        AFFacade.get().sendAsyncNotification("yorc", _friend.getFriendUID());
    }

    @OnClick(R.id.chat_emo_preview_layout)
    public void OnEmoPreviewExitClicked(View v) {
    }

    // EMOTION
    @OnClick(R.id.chat_btn_emo)
    public void onEmoClicked(View v) {
        // Blocks both toggles briefly against double taps; the emotion toggle is also disabled
        // until the animation ends.
        avoidClickMeanwhile();

        CheckBox checkBox = (CheckBox) v;

        _root.requestFocusFromTouch();
        _editInput.clearFocus();
        _toggleEmo.setEnabled(false);
        if (checkBox.isChecked()) {
            // If the action menu is open, it is closed first. Its rotate-back end listener sees
            // the emotion toggle still checked and calls this method again, which then opens the
            // panel.
            if (_toggleActions.isChecked()) {
                _toggleActions.setChecked(false);
                OnActionClicked(_toggleActions);
            } else {
                _vpEmo.setOffscreenPageLimit(1);


                // The panel is hidden while the bottom layout is pushed down by the panel height.
                // It is then shown as the animation raises the bottom from that height to 0 over
                // 300 ms.
                _emoLayout.setVisibility(View.INVISIBLE);

                final float height = getActivity().getResources().getDimension(R.dimen.chat_emotion_layout_height);
                _layoutBottom.setTranslationY(height);
                _animatorHelper = new AFAnimatoionHelper(_layoutBottom, "translationY", height, 0, 300, 10,
                        false).setTouchIsolation(_touchIsolation);
                _emoLayout.setVisibility(View.VISIBLE);
                _animatorHelper.setOnAnimationEndListener(new AFAnimatoionHelper.OnAnimationEndListener() {
                    @Override
                    public void onAnimationEnd() {
                        // The pages are built only on the first open or after clearEmoView(true).
                        if (_emoNeedDisplay) {
                            initEmofragments();
                        }
                        setCheckBoxChecked(false);
                        _toggleEmo.setEnabled(true);
                        _editInput.clearFocus();
                        AFFacade.get().removeMediator("chat_actions");
                    }
                });

                _animatorHelper.start();
            }
        } else {
            clearEmoView(false);
        }
    }

    // RETURN TO previous fragment
    @OnClick(R.id.chat_button_back)
    public void onTapBack(View v) {

        // Closing is ignored until the deferred load finishes, but the stop notification is always
        // sent.
        if (!_isDelay) {
            cancel(true);
        }
        AFFacade.get().sendUINotification("SEEK_UI_STOPPED");
    }

    @OnClick(R.id.chat_btn_actions)
    public void OnActionClicked(View v) {
        // Mirrors onEmoClicked: opening while the emotion panel is open unchecks it and calls
        // onEmoClicked. The panel's close-animation end listener then sees this toggle still
        // checked and calls back here to open the menu.
        avoidClickMeanwhile();

        CheckBox checkBox = (CheckBox) v;

        _root.requestFocusFromTouch();
        _editInput.clearFocus();
        if (checkBox.isChecked()) {
            if (_toggleEmo.isChecked()) {
                _toggleEmo.setChecked(false);
                onEmoClicked(_toggleEmo);
            } else {

                // Opening registers the ChatActionViewer and rotates the toggle to 45 degrees over
                // 300 ms; closing removes it and rotates back to 0.
                AFFacade.get().registerMediator(new ChatActionViewer());
                new AFAnimatoionHelper(_toggleActions, "rotation", 45, 300).setTouchIsolation(_touchIsolation).start();
            }
        } else {
            AFFacade.get().removeMediator("chat_actions");
            new AFAnimatoionHelper(_toggleActions, "rotation", 0, 300).setTouchIsolation(_touchIsolation).setOnAnimationEndListener(new AFAnimatoionHelper.OnAnimationEndListener() {
                @Override
                public void onAnimationEnd() {
                    // After the rotate-back, a still-checked emotion toggle opens its panel,
                    // completing a switch started in onEmoClicked.
                    if (_toggleEmo.isChecked()) {
                        onEmoClicked(_toggleEmo);
                    }
                }
            }).start();


        }
    }

    @OnClick(R.id.chat_ic_friend)
    public void OnFriendDetailClicked(View v) {
        // Reads the selected friend again from the friend data rather than using _friend, and
        // marks it with looking before showing the detail screen over _root.
        if (!_isDelay) {
            AFFriendData friendData = AFFacade.getFriendData();
            AFEntityFriend entity = friendData.getSelectedFriendEntity();
            if (entity != null) {
                friendData.looking(entity.getFriendUID());
                FriendDetailFragment.show(_root);
            }
        }
    }

    /**
     * Builds two emotion pages (0 and 1) on the activity's fragment manager, and tabs drawn by
     * AFItemViewHolder. Clearing _emoNeedDisplay stops panel openings from rebuilding them.
     */
    public void initEmofragments() {
        _emoNeedDisplay = false;

        FragmentManager fm = getActivity().getSupportFragmentManager();
        ArrayList<Fragment> _fragmentEmotion = new ArrayList<>();

        _fragmentEmotion.add(ChatEmotionFragment.newInstance(0));
        _fragmentEmotion.add(ChatEmotionFragment.newInstance(1));

        AFEmotionPagerAdapter adapter = new AFEmotionPagerAdapter(fm,
                _fragmentEmotion);
        _vpEmo.setAdapter(adapter);
        _vpEmoPageIndicator.setViewHolderCreator(new TabPageIndicator.ViewHolderCreator() {

            @Override
            public TabPageIndicator.ViewHolderBase createViewHolder() {
                return new AFItemViewHolder(getActivity());
            }
        });
        _vpEmoPageIndicator.setViewPager(_vpEmo);
    }

    public void notifyActionClose() {
        setCheckBoxChecked(false);
    }

    /**
     * Ends any pull-to-refresh first. The first call creates the adapter with the messages, the
     * typing entity and the root; later calls swap the data. With isAdd, it scrolls to the last
     * row. Exceptions are logged, for example when _ptrFrame is still null.
     */
    public void notifyDataChanged(boolean isAdd) {
        try {
            MessageData proxyMessage = AFFacade.getMessageData();

            _ptrFrame.refreshComplete();

            List<AFEntityMessageHistory> entities = proxyMessage.getMessage();
            if (_adapterMessage == null) {
                _adapterMessage = new AFMessageListAdapter(getActivity(), entities,
                        proxyMessage.getTypingEntity(), _root);


                _listMessage.setAdapter(_adapterMessage);

            } else {
                _adapterMessage.setEntities(entities, proxyMessage.getTypingEntity());
                _adapterMessage.notifyDataSetChanged();
            }

            if (isAdd) {
                _listMessage.setSelection(_listMessage.getCount() - 1);
                LogUtils.d("scroll latest");
            }


        } catch (Exception e) {
            LogUtils.i("ChatFragment notifyDataChanged Exception" + e);
        }
    }

    public void notifyShowKeyboard() {
        // Requesting focus fires the focus listener, which attaches the watcher and shows the
        // keyboard.
        _editInput.requestFocus();
    }

    public void notifyHideKeyboard() {
        new KeyboardUtils(AFFacade.getActivity()).hide(_editInput);
    }

    /**
     * Disables refresh, every button and the input, and hides the keyboard, leaving the chat
     * read-only.
     */
    public void notifyRemoved() {
        _ptrFrame.setEnabled(false);
        _toggleActions.setEnabled(false);
        _btnYO.setEnabled(false);
        _toggleEmo.setEnabled(false);
        _btnDetail.setEnabled(false);
        _editInput.setEnabled(false);
        notifyHideKeyboard();
    }

    /**
     * A non-cancelable spinner. The Okay, Failed and Empty callbacks all cancel _progress, so this
     * must be called first.
     */
    public void notifyAlbumBegin() {
        _progress = new ProgressDialog(getActivity());
        _progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        _progress.setMessage("");
        _progress.setIndeterminate(false);
        _progress.setCancelable(false);
        _progress.show();
    }

    public void notifyAlbumOkay() {
        _progress.cancel();
    }

    public void notifyAlbumFailed() {
        _progress.cancel();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("can not open album");
        builder.setPositiveButton("OK", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void notifyAlbumEmpty() {
        _progress.cancel();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("album is empty");
        builder.setPositiveButton("OK", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void clearEmoView(boolean clearEmoDatas) {
        // Proceeds only when clearEmoDatas is true or an animator exists and is idle. A false call
        // during a running animation does nothing, while a true call ends the running animation
        // first.
        if (!(clearEmoDatas || (_animatorHelper != null && !_animatorHelper.isRunning()))) {
            return;
        }

        _toggleEmo.setChecked(false);
        if (clearEmoDatas) {
            // Marks the pages for rebuilding and empties the pager adapter.
            _emoNeedDisplay = true;
            if (_vpEmo.getAdapter() != null) {
                ((AFEmotionPagerAdapter) _vpEmo.getAdapter()).clear();
                _vpEmo.getAdapter().notifyDataSetChanged();
            }
        }

        if (_animatorHelper != null && _animatorHelper.isRunning()) {
            _animatorHelper.end();
        }

        // Slides the bottom layout down by the panel height over 300 ms. It then resets the
        // translation, hides the panel, re-enables the toggle and opens the action menu if its
        // toggle is checked.
        if (_emoLayout.getVisibility() == View.VISIBLE) {
            final float height =
                    getActivity().getResources().getDimension(R.dimen.chat_emotion_layout_height);
            _animatorHelper = new AFAnimatoionHelper(_layoutBottom,
                    "translationY", 0, height, 300, 10, true).setTouchIsolation(_touchIsolation);
            _animatorHelper.setOnAnimationEndListener(new AFAnimatoionHelper.OnAnimationEndListener() {
                @Override
                public void onAnimationEnd() {
                    _layoutBottom.setTranslationY(0);
                    _emoLayout.setVisibility(View.GONE);
                    _toggleEmo.setEnabled(true);

                    if (_toggleActions.isChecked()) {
                        OnActionClicked(_toggleActions);
                    }
                }
            });
            _animatorHelper.start();
        }
    }

    /**
     * Empty text without force shows YO and hides send. Otherwise send shows and YO turns
     * INVISIBLE, keeping its space. Example: an empty field after a send, called with false, shows
     * YO.
     */
    public void changeSendBtn(boolean forceShowSend) {
        if (_editInput.getText().length() <= 0 && !forceShowSend) {
            _btnSend.setVisibility(View.GONE);
            _btnYO.setVisibility(View.VISIBLE);
        } else {
            _btnSend.setVisibility(View.VISIBLE);
            _btnYO.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Closes whichever panel is open. The action toggle is reset without the mediator's close
     * animation.
     */
    public void closeSubFragment(boolean clearEmoDatas) {

        if (_toggleEmo.isChecked()) {
            clearEmoView(clearEmoDatas);
        }

        if (_toggleActions.isChecked()) {
            AFFacade.get().removeMediator("chat_actions");
            setCheckBoxChecked(false);
        }

        _editInput.clearFocus();
    }

    /**
     * Acts only when the state differs, so repeated calls never restart the animation. It uses the
     * same 45 and 0 degree angles and 300 ms duration as OnActionClicked.
     */
    private void setCheckBoxChecked(boolean isChecked) {
        if (_toggleActions.isChecked() != isChecked) {
            _toggleActions.setChecked(isChecked);

            if (_toggleActions.isChecked()) {
                ObjectAnimator.ofFloat(_toggleActions, "rotation", 45)
                        .setDuration(300).start();
            } else {
                ObjectAnimator.ofFloat(_toggleActions, "rotation", 0)
                        .setDuration(300).start();
            }
        }
    }

    /**
     * Disables both toggles for 100 ms to swallow double taps, then re-enables them
     * unconditionally.
     */
    private void avoidClickMeanwhile() {
        _toggleActions.setEnabled(false);
        _toggleEmo.setEnabled(false);

        MainThread.runDelay(new Runnable() {
            @Override
            public void run() {
                _toggleActions.setEnabled(true);
                _toggleEmo.setEnabled(true);
            }
        }, 100);
    }
}
