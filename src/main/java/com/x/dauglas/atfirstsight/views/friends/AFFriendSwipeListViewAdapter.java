/*
 * Binds friend entities to swipeable list rows. The front of a row shows the name, the photo with
 * an unread badge, an intimacy bar and a one-line preview; the back holds phone, video and "yo"
 * buttons. The constructor copies the given list and resets the swipe list view. Each bind reads
 * message and account data from AFFacade. The preview is chosen in this order: intimacy danger
 * text, then draft, then latest message. setRootView must be called before a photo is tapped,
 * because the photo listener passes _rootView to FriendDetailFragment.show.
 */
package com.x.dauglas.atfirstsight.views.friends;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.readystatesoftware.viewbadger.BadgeView;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.models.AFProxyYoFont;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityFriend;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityMessageHistory;
import com.x.dauglas.atfirstsight.main.models.friend.AFFriendData;
import com.x.dauglas.atfirstsight.main.models.message.MessageData;
import com.x.dauglas.atfirstsight.views.chat.FriendDetailFragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AFFriendSwipeListViewAdapter extends BaseAdapter {

    /**
     * Holds a copy of the constructor's list, so later changes to the caller's list do not reach
     * the adapter.
     */
    private List<AFEntityFriend> _entities = new ArrayList<AFEntityFriend>();
    private Context _context;

    private LayoutInflater _inflater;
    /**
     * Captured together with _defaultColor from the content view of the first row inflated. They
     * restore plain styling when a recycled row that showed a coloured or "yo" preview is rebound.
     */
    private Typeface _defaultTypeface;
    private int _defaultColor;
    private ViewGroup _rootView;
    /**
     * Used by the back-button listeners to close opened items and to disable the list during a
     * call.
     */
    private SwipeListView _swipeListView;

    public AFFriendSwipeListViewAdapter(Context context, List<AFEntityFriend> lst, SwipeListView swipeListView) {
        this._context = context;
        this._entities.addAll(lst);
        if (null != swipeListView) {
            // Resets the swipe state before this adapter's rows are shown, so open items from an
            // earlier adapter do not carry over.
            swipeListView.resetStatus();
        }
        _swipeListView = swipeListView;
        _inflater = LayoutInflater.from(context);

    }

    public void setRootView(ViewGroup rootView) {
        this._rootView = rootView;
    }
    @Override
    public int getCount() {
        return this._entities.size();
    }

    @Override
    public Object getItem(int position) {
        return this._entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow positions rather than entities.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AFFriendSwipeListViewAdapter.ViewHolder viewHolder;
        // Only newly inflated rows look up child views and create a badge; recycled rows reuse the
        // holder stored in the tag.
        if(convertView == null) {
            convertView = _inflater.inflate(R.layout.viewpager_friend_list_item, parent, false);
            viewHolder = new AFFriendSwipeListViewAdapter.ViewHolder();
            viewHolder.name = (TextView)convertView.findViewById(R.id.friend_list_front_name);
            viewHolder.img = (ImageView) convertView.findViewById(R.id.friend_list_front_photo);
            viewHolder.time = (TextView) convertView.findViewById(R.id.friend_list_front_time);
            viewHolder.content = (TextView)convertView.findViewById(R.id.friend_list_front_content);
            viewHolder.pending = (ProgressBar)convertView.findViewById(R.id.friend_list_front_content_progress);
            viewHolder.love = (ProgressBar)convertView.findViewById(R.id.friend_list_front_progress);
            viewHolder.failure = (ImageView)convertView.findViewById(R.id.friend_list_front_content_ic_status);
            // The badge is attached to the photo view, so unread counts appear over the photo.
            viewHolder.badge = new BadgeView(_context, viewHolder.img);
            viewHolder.badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            viewHolder.badge.setTypeface(Typeface.DEFAULT);
            viewHolder.badge.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            convertView.setTag(viewHolder);

            _defaultTypeface = viewHolder.content.getTypeface();
            _defaultColor = viewHolder.content.getCurrentTextColor();

        } else {
            viewHolder = (AFFriendSwipeListViewAdapter.ViewHolder) convertView.getTag();
        }

        MessageData messageData = AFFacade.getMessageData();
        AFEntityFriend entity = _entities.get(position);

        // The back buttons are looked up on every bind and get fresh listeners. Each stores its
        // row's entity in its tag, so a click acts on the entity last bound to that recycled view.
        ImageButton btn = (ImageButton) convertView.findViewById(R.id.friend_list_back_btn_phone);
        btn.setTag(entity);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _swipeListView.closeOpenedItems();
                // The list stays disabled after a call button is tapped. The "FriendListUiReset"
                // UI notification is sent with 800 as its first argument.
                _swipeListView.setEnabled(false);

                AFFacade.get().sendNotification("HOME_UI_DISABLE");
                AFFacade.get().sendUINotification(800, "FriendListUiReset");
                AFEntityFriend entity = (AFEntityFriend) v.getTag();
                // The boolean is false here and true for the video button; otherwise the two
                // handlers match.
                AFFacade.get().sendNotification("CALL_SEND", false, entity.getFriendUID());
            }
        });
        btn = (ImageButton) convertView.findViewById(R.id.friend_list_back_btn_video);
        btn.setTag(entity);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _swipeListView.closeOpenedItems();
                _swipeListView.setEnabled(false);
                AFFacade.get().sendNotification("HOME_UI_DISABLE");
                AFFacade.get().sendUINotification(800, "FriendListUiReset");
                AFEntityFriend entity = (AFEntityFriend) v.getTag();
                AFFacade.get().sendNotification("CALL_SEND", true, entity.getFriendUID());
            }
        });
        btn = (ImageButton) convertView.findViewById(R.id.friend_list_back_btn_yo);
        btn.setTag(entity);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _swipeListView.closeOpenedItems();
                AFEntityFriend entity = (AFEntityFriend) v.getTag();
                // Unlike the call buttons, "yo" only closes open items and neither disables the
                // list nor the home UI.
                AFFacade.get().sendAsyncNotification("yorc", entity.getFriendUID());
            }
        });

        viewHolder.name.setText(entity.getNickname());

        // A count of 150 shows "99+" and a count of 5 shows "5". A count of 0 shows "new" only
        // when the read flags are 0; otherwise the badge is hidden.
        int count = messageData.getUnreadMessage(entity.getFriendUID());
        if (0 < count) {
            String txt;
            if (99 < count) {
                txt = String.valueOf("99+");
            } else {
                txt = String.valueOf(count);
            }
            viewHolder.badge.setText(txt);
            viewHolder.badge.show();
        } else if (entity.getReadFlags() == 0) {
            String str = "new";
            viewHolder.badge.setText(str);
            viewHolder.badge.show();
        } else {
            viewHolder.badge.hide();
        }

        AFAccountData accountData = AFFacade.getAccountData();
        // An intimacy above the danger limit fills the primary progress. Otherwise the secondary
        // progress is filled: for example, a limit of 20 and an intimacy of 15 gives primary 0 and
        // secondary 15. Only one of the two bars is ever non-zero.
        if (entity.getIntimacy() > accountData.getIntimacyDangerLimit()) {
            viewHolder.love.setProgress(entity.getIntimacy());
            viewHolder.love.setSecondaryProgress(0);
        } else {
            viewHolder.love.setProgress(0);
            viewHolder.love.setSecondaryProgress(entity.getIntimacy());
        }

        String thumbFilePath = entity.getThumbFile();
        // An empty path or a missing file clears the image view.
        if (!thumbFilePath.isEmpty() && new File(thumbFilePath).exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(thumbFilePath);
            viewHolder.img.setImageBitmap(bitmap);
        } else {
            viewHolder.img.setImageDrawable(null);
        }
        // The friend UID is stored in the photo's tag; the listener selects that friend in
        // AFFriendData before opening the detail fragment.
        viewHolder.img.setTag(entity.getFriendUID());
        viewHolder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AFFriendData friendData = AFFacade.getFriendData();
                friendData.looking((String)v.getTag());
                FriendDetailFragment.show(_rootView);
            }
        });

        int dangerLimit = accountData.getIntimacyDangerLimit();
        // Uses the same boundary as the intimacy bar: an intimacy equal to the limit counts as
        // danger. In that case the warning text replaces any draft or message preview.
        if (dangerLimit >= entity.getIntimacy()) {
            String text = _context.getString(R.string.friend_intimacy_danger);
            viewHolder.time.setVisibility(View.GONE);
            viewHolder.content.setVisibility(View.VISIBLE);
            viewHolder.pending.setVisibility(View.GONE);
            viewHolder.failure.setVisibility(View.GONE);
            viewHolder.content.setTypeface(_defaultTypeface);
            viewHolder.content.setTextColor(_context.getResources().getColor(R.color.afs_intimacy_danger));
            viewHolder.content.setText(text);
        }  else {
            String draft = entity.getDraft();
            if (!draft.isEmpty()) {
                String prefix = "[draft] ";
                SpannableStringBuilder builder = new SpannableStringBuilder(prefix + draft);
                ForegroundColorSpan span = new ForegroundColorSpan(Color.GRAY);
                // The span ends at prefix.length() - 1 = 7, so only "[draft]" is grey and the
                // trailing space is not.
                builder.setSpan(span, 0, prefix.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The draft preview hides the time and status icons and restores the default
                // typeface and colour.
                viewHolder.time.setVisibility(View.GONE);
                viewHolder.content.setVisibility(View.VISIBLE);
                viewHolder.pending.setVisibility(View.GONE);
                viewHolder.failure.setVisibility(View.GONE);
                viewHolder.content.setTypeface(_defaultTypeface);
                viewHolder.content.setTextColor(_defaultColor);
                viewHolder.content.setText(builder);

            } else {
                // Looked up by the entity's own UID and the friend's UID.
                AFEntityMessageHistory latestMsg = messageData.getLatestMessage(entity.getUid(), entity.getFriendUID());
                // With no message, the time, content, pending and failure views are hidden.
                if (null == latestMsg) {
                    viewHolder.time.setVisibility(View.GONE);
                    viewHolder.content.setVisibility(View.GONE);
                    viewHolder.pending.setVisibility(View.GONE);
                    viewHolder.failure.setVisibility(View.GONE);
                } else {
                    viewHolder.time.setVisibility(View.VISIBLE);
                    viewHolder.content.setVisibility(View.VISIBLE);
                    String timeStr;
                    // A message from today shows a 12-hour clock time with AM or PM; older
                    // messages show month and day separated by a dot. Locale.US keeps the AM/PM
                    // text in English.
                    if (DateUtils.isToday(latestMsg.getCreateTime())) {
                        SimpleDateFormat fmt = new SimpleDateFormat("hh:mm a", Locale.US);
                        Date date = new Date(latestMsg.getCreateTime());
                        timeStr = fmt.format(date);
                    } else {
                        SimpleDateFormat fmt = new SimpleDateFormat("MM.dd", Locale.US);
                        Date date = new Date(latestMsg.getCreateTime());
                        timeStr = fmt.format(date);
                    }
                    viewHolder.time.setText(timeStr);

                    // Starts as the default colour; picture, sticker, audio and video previews
                    // switch it to dark grey, and "yo" takes it from the message JSON.
                    int color = _defaultColor;
                    // The stored type is used as an index into the enum's values(), so a value
                    // outside the enum's range throws ArrayIndexOutOfBoundsException.
                    switch (MessageData.MsgContentType.values()[latestMsg.getType()]) {
                        case kTEXT:
                            String content = latestMsg.getMessage();
                            viewHolder.content.setTypeface(_defaultTypeface);
                            viewHolder.content.setTextColor(color);
                            viewHolder.content.setText(content);
                            // The send flags are mapped the same way: pending shows the spinner
                            // and failure shows the error icon. Any other flag hides both.
                            switch (MessageData.SendFlags.values()[latestMsg.getSendFlags()]) {
                                case kPENDING:
                                    viewHolder.pending.setVisibility(View.VISIBLE);
                                    viewHolder.failure.setVisibility(View.GONE);
                                    break;
                                case kFAILURE:
                                    viewHolder.pending.setVisibility(View.GONE);
                                    viewHolder.failure.setVisibility(View.VISIBLE);
                                    break;
                                default:
                                    viewHolder.pending.setVisibility(View.GONE);
                                    viewHolder.failure.setVisibility(View.GONE);
                                    break;
                            }
                            break;
                        case kPICTURE:
                            // Pictures are previewed as the fixed text "[Pic]" in dark grey rather
                            // than the message body.
                            content = "[Pic]";
                            color = _context.getResources().getColor(android.R.color.darker_gray);
                            viewHolder.content.setTextColor(color);
                            viewHolder.content.setTypeface(_defaultTypeface);
                            viewHolder.content.setText(content);
                            switch (MessageData.SendFlags.values()[latestMsg.getSendFlags()]) {
                                case kPENDING:
                                    viewHolder.pending.setVisibility(View.VISIBLE);
                                    viewHolder.failure.setVisibility(View.GONE);
                                    break;
                                case kFAILURE:
                                    viewHolder.content.setText(content);
                                    viewHolder.pending.setVisibility(View.GONE);
                                    viewHolder.failure.setVisibility(View.VISIBLE);
                                    break;
                                default:
                                    viewHolder.content.setText(content);
                                    viewHolder.pending.setVisibility(View.GONE);
                                    viewHolder.failure.setVisibility(View.GONE);
                                    break;
                            }
                            break;
                        case kEMOTION:
                            // Stickers are previewed as the fixed text "[Sticker]" in dark grey.
                            color = _context.getResources().getColor(android.R.color.darker_gray);
                            viewHolder.content.setTextColor(color);
                            viewHolder.content.setTypeface(_defaultTypeface);
                            content = "[Sticker]";
                            viewHolder.content.setText(content);
                            switch (MessageData.SendFlags.values()[latestMsg.getSendFlags()]) {
                                case kPENDING:
                                    viewHolder.pending.setVisibility(View.VISIBLE);
                                    viewHolder.failure.setVisibility(View.GONE);
                                    break;
                                case kFAILURE:
                                    viewHolder.pending.setVisibility(View.GONE);
                                    viewHolder.failure.setVisibility(View.VISIBLE);
                                    break;
                                default:
                                    viewHolder.pending.setVisibility(View.GONE);
                                    viewHolder.failure.setVisibility(View.GONE);
                                    break;
                            }
                            break;
                        case kYO:
                            // The message body is JSON holding an integer colour and a font key
                            // name. The key is mapped to a font name and then to a typeface
                            // through the yo font proxy. If parsing fails, the error is logged and
                            // the content view keeps the typeface and colour it already had.
                            try {
                                AFProxyYoFont yoFont = AFFacade.getYoProxy();
                                JSONObject yoInfo = new JSONObject(latestMsg.getMessage());
                                // The integer is passed straight to setTextColor, so it is read as
                                // an ARGB colour value.
                                color = yoInfo.getInt("color");
                                String key = yoFont.getFontNameFromKeyName(yoInfo.getString("font"));
                                Typeface typeface = yoFont.getTypeface(key);
                                viewHolder.content.setTypeface(typeface);
                                viewHolder.content.setTextColor(color);
                            } catch (JSONException e) {
                                LogUtils.e(e.getMessage(), e);
                            }
                            // The preview text is the same string resource whether or not the JSON
                            // parsed.
                            content = _context.getResources().getString(R.string.chat_yo_define_content);
                            viewHolder.content.setText(content);
                            switch (MessageData.SendFlags.values()[latestMsg.getSendFlags()]) {
                                case kPENDING:
                                    viewHolder.pending.setVisibility(View.VISIBLE);
                                    viewHolder.failure.setVisibility(View.GONE);
                                    break;
                                case kFAILURE:
                                    viewHolder.pending.setVisibility(View.GONE);
                                    viewHolder.failure.setVisibility(View.VISIBLE);
                                    break;
                                default:
                                    viewHolder.pending.setVisibility(View.GONE);
                                    viewHolder.failure.setVisibility(View.GONE);
                                    break;
                            }
                            break;
                        case kAUDIO:
                            // Audio and video call entries show a fixed grey label and never show
                            // the pending or failure indicators.
                            color = _context.getResources().getColor(android.R.color.darker_gray);
                            viewHolder.content.setTextColor(color);
                            viewHolder.content.setTypeface(_defaultTypeface);
                            content = "[audio chat]";
                            viewHolder.content.setText(content);
                            viewHolder.pending.setVisibility(View.GONE);
                            viewHolder.failure.setVisibility(View.GONE);
                            break;
                        case kVIDEO:
                            color = _context.getResources().getColor(android.R.color.darker_gray);
                            viewHolder.content.setTextColor(color);
                            viewHolder.content.setTypeface(_defaultTypeface);
                            content = "[video chat]";
                            viewHolder.content.setText(content);
                            viewHolder.pending.setVisibility(View.GONE);
                            viewHolder.failure.setVisibility(View.GONE);
                            break;
                    }
                }
            }
        }

        return convertView;
    }

    /**
     * Caches a row's child views and its badge so recycled rows skip findViewById; stored in the
     * row view's tag.
     */
    static class ViewHolder {
        public TextView name;
        public ImageView img;
        public TextView time;
        public TextView content;
        public ProgressBar pending;
        public ProgressBar love;
        public ImageView failure;
        public BadgeView badge;
    }
}
