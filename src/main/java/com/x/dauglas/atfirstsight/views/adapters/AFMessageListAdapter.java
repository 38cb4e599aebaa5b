/*
 * Backs the chat message list: each AFEntityMessageHistory entry becomes one row whose layout
 * depends on who sent it (me or the chat target) and on its content type, plus a separate
 * auto-matched header row. The constructor and setEntities build a private row list, appending the
 * optional typing entity last and inserting an auto-matched placeholder first when the selected
 * friend's source is 1. getView inflates or recycles a row, fills it from the entry (text, YO
 * styling, picture thumbnail, GIF emotion, typing animation, send state), and attaches click and
 * long-click listeners that read the entry back from the view's tag. A long press adds one
 * floating copy/delete overlay to the root layout, tracked in _messageOperationLayout until
 * closeOperationLayout removes it, while video and audio rows open a call-back sheet. The two
 * avatars are decoded lazily into cached bitmaps shared by all rows.
 */
package com.x.dauglas.atfirstsight.views.adapters;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.controller.utils.AFCommonUtils;
import com.x.dauglas.atfirstsight.main.models.AFProxyYoFont;
import com.x.dauglas.atfirstsight.main.models.EmotionData;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityFriend;
import com.x.dauglas.atfirstsight.main.models.entites.AFEntityMessageHistory;
import com.x.dauglas.atfirstsight.main.models.friend.AFFriendData;
import com.x.dauglas.atfirstsight.main.models.message.MessageData;
import com.x.dauglas.atfirstsight.views.chat.FriendDetailFragment;
import com.x.dauglas.atfirstsight.views.chat.ImagePreviewFragment;
import com.x.dauglas.atfirstsight.views.common.AFCallBackSheet;
import com.x.dauglas.quickframework.utils.DeviceUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Row views are recycled per view type, so a non-null convertView always comes from a layout of
 * the same owner and content type and carries the matching holder in its tag.
 */
public class AFMessageListAdapter extends BaseAdapter {
    /**
     * Cached avatar for rows sent by the local account, filled by initPhotoMe on the first
     * own-message bind and reused by every later own row. It stays null when no avatar file
     * exists, and each own-message bind then retries the decode.
     */
    private Bitmap PHOTO_ME;
    /**
     * Cached avatar of the chat target, decoded once from the friend's thumbnail file by
     * initPhotoTarget. Like PHOTO_ME, it is reused for all target rows and retried while it is
     * null.
     */
    private Bitmap PHOTO_TARGET;

    /**
     * Sheet opened by tapping a video or audio row; it is kept so that a tap while it is still
     * showing does not open a second one.
     */
    private AFCallBackSheet _callBackSheet;
    /**
     * Private copy of the displayed rows. Callers' lists are copied in, not held, so later changes
     * to them appear only after setEntities and notifyDataSetChanged.
     */
    private List<AFEntityMessageHistory> _messages = new ArrayList<>();
    private Activity _activity;
    /**
     * Root layout that receives the floating long-press overlay and hosts the friend detail
     * fragment.
     */
    private RelativeLayout _root;
    /**
     * Top bar of the chat screen; its on-screen Y is subtracted when placing the overlay, so
     * overlay positions are measured from this bar rather than from the screen top.
     */
    private RelativeLayout _chatTop;

    /**
     * Long-press overlay currently added to _root, or null when none is open; while it is
     * non-null, further long presses open nothing.
     */
    private View _messageOperationLayout;

    /**
     * Builds the rows in a fixed order: the given messages, then the typing entity if present,
     * then the auto-matched placeholder inserted at index 0 when the selected friend's source is
     * 1. For example, 3 messages, a typing entity and source 1 give 5 rows, with the placeholder
     * at 0 and typing at 4. The root must be a RelativeLayout containing chat_layout_top, because
     * it is cast and searched here.
     */
    public AFMessageListAdapter(final Activity activity, List<AFEntityMessageHistory> messages,AFEntityMessageHistory typing, View root){
        this._activity = activity;
        _messages.addAll(messages);
        this._root = (RelativeLayout) root;
        _chatTop = (RelativeLayout) root.findViewById(R.id.chat_layout_top);
        if(typing != null)
        {
            _messages.add(typing);
        }
        AFFriendData friendData = AFFacade.getFriendData();
        AFEntityFriend entityFriend = friendData.getSelectedFriendEntity();
        if(entityFriend != null)
        {
            if(entityFriend.getSource()  ==  1){
                // Only the type is set on the placeholder. getView recognises it by kAUTOMATCHED
                // and draws its time and text from the selected friend, not from this entity.
                AFEntityMessageHistory autoMatched = new AFEntityMessageHistory();
                autoMatched.setType(MessageData.MsgContentType.kAUTOMATCHED.ordinal());
                this._messages.add(0, autoMatched);
            }
        }
    }

    /**
     * Prefers the account's small avatar and falls back to the large one. Either file is decoded
     * with inSampleSize 2, which halves width and height, so a 200x200 file becomes a 100x100
     * bitmap. If neither file exists, PHOTO_ME keeps its current value.
     */
    public void initPhotoMe(){
        AFAccountData accountData = AFFacade.getAccountData();
        File smallFile = accountData.buildAvatarPath("small.jpg");
        if (smallFile != null && smallFile.exists()){
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            this.PHOTO_ME = BitmapFactory.decodeFile(smallFile.getAbsolutePath(), options);
        } else {
            File largeFile = accountData.buildAvatarPath("large.jpg");
            if (largeFile != null && largeFile.exists()){
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 2;
                this.PHOTO_ME = BitmapFactory.decodeFile(largeFile.getAbsolutePath(), options);
            }
        }
    }

    /**
     * Decodes the friend's thumbnail at full size into PHOTO_TARGET. A missing file leaves the
     * field unchanged, so getView tries again on the next target row.
     */
    public void initPhotoTarget(AFEntityFriend entityFriend){
        File filepath = new File(entityFriend.getThumbFile());
        if (filepath.exists()) {
            this.PHOTO_TARGET = BitmapFactory.decodeFile(filepath.getAbsolutePath());
        }
    }

    /**
     * Replaces all rows using the same ordering rules as the constructor. It first removes any
     * open long-press overlay, whose buttons act on the entry captured at press time. Callers
     * still need notifyDataSetChanged for the list to redraw.
     */
    public void setEntities(List<AFEntityMessageHistory> messages,AFEntityMessageHistory typing){
        this._messages.clear();
        this._messages.addAll(messages);
        closeOperationLayout();
        if(typing != null)
        {
            _messages.add(typing);
        }
        AFFriendData friendData = AFFacade.getFriendData();
        AFEntityFriend entityFriend = friendData.getSelectedFriendEntity();
        if(entityFriend != null)
        {
            if(entityFriend.getSource()  ==  1){
                AFEntityMessageHistory autoMatched = new AFEntityMessageHistory();
                autoMatched.setType(MessageData.MsgContentType.kAUTOMATCHED.ordinal());
                this._messages.add(0, autoMatched);
            }
        }
    }


    /**
     * Removes the overlay from _root and clears the field so the next long press can open a new
     * one. With nothing open it does nothing, so repeated calls are harmless.
     */
    public void closeOperationLayout(){
        if(_messageOperationLayout!=null){
            _root.removeView(_messageOperationLayout);
            _messageOperationLayout = null;
        }
    }

    @Override
    public int getCount() {
        return this._messages.size();
    }

    /**
     * Encodes owner and content type into one index: own times the number of content types, plus
     * type. With C content types, a target message (own 1) of type 2 gets C + 2. Rows sharing an
     * index share recycled views, which getView relies on when it casts convertView's tag.
     */
    @Override
    public int getItemViewType(int position){
        AFEntityMessageHistory item = this._messages.get(position);
        return item.getOwn() * MessageData.MsgContentType.values().length + item.getType();
    }

    /**
     * Must cover every value getItemViewType returns: content-type count times owner count. As
     * long as own is below the owner count and type is below the content-type count, the index
     * stays in range.
     */
    @Override
    public int getViewTypeCount(){
        return MessageData.MsgContentType.values().length * MessageData.MsgOwnType.values().length;
    }

    /**
     * The position doubles as the id, so a row's id changes whenever rows before it are inserted
     * or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return this._messages.get(position);
    }

    /**
     * Builds or recycles one row in two passes. When convertView is null, it inflates the layout
     * for the row's owner and content type and caches the child views in a holder; it then binds
     * the entry's data and listeners onto those views. The auto-matched row takes a separate,
     * shorter path with its own holder.
     */
    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) this._activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final MessageData proxyMessage = AFFacade.getMessageData();
        final EmotionData proxyEmotion = AFFacade.getEmotionData();
        AFEntityMessageHistory item = this._messages.get(position);
        // Shared tap handler; it stays null for the auto-matched row.
        View.OnClickListener onClickListener = null;

        // The stored type is an ordinal looked up in the MsgContentType values array, so it must
        // be a valid index.
        if(MessageData.MsgContentType.values()[item.getType()] == MessageData.MsgContentType.kAUTOMATCHED)
        {
            // The auto-matched row has its own view type, so any convertView reaching here was
            // inflated from the auto-matched layout and holds an AutoMatchedViewHolder.
            AutoMatchedViewHolder viewHolder;
            if (convertView == null)
            {
                viewHolder = new AutoMatchedViewHolder();
                convertView = inflater.inflate(R.layout.viewpager_chat_msg_auto_matched, parent, false);
                viewHolder.time = (TextView) convertView.findViewById(R.id.chat_msg_auto_matched_time);
                viewHolder.content = (TextView) convertView.findViewById(R.id.chat_msg_auto_matched_content);
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (AutoMatchedViewHolder) convertView.getTag();
            }

            // The header reads the currently selected friend rather than the row entity, which
            // carries only its type.
            AFFriendData friendData = AFFacade.getFriendData();
            AFEntityFriend entityFriend = friendData.getSelectedFriendEntity();
            // The friend's stored creation time is divided by 1000 before being used as epoch
            // milliseconds for the Date.
            Date date = new Date(entityFriend.getCreateTime() / 1000);
            // Times from the current day show the word today plus hour and minute; other days show
            // the month abbreviation, day and time. Both formats use the US locale.
            if(DateUtils.isToday(date.getTime()))
            {
                SimpleDateFormat sdf = new SimpleDateFormat("'today' HH:mm", Locale.US);
                String strTime = sdf.format(date);
                viewHolder.time.setText(strTime);
            }
            else
            {
                SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, HH:mm", Locale.US);
                String strTime = sdf.format(date);
                viewHolder.time.setText(strTime);
            }
            // auto_matched_text is a format string filled with the friend's nickname and school,
            // in that order.
            String text = String.format(_activity.getString(R.string.auto_matched_text), entityFriend.getNickname(), entityFriend.getSchool());
            viewHolder.content.setText(text);
        }
        else
        {
            // Text rows get copy and delete buttons in the overlay; every other content type gets
            // delete only.
            View.OnLongClickListener onLongClickListener = getMessageLongClickListener(parent
                    ,MessageData.MsgContentType.values()[item.getType()] == MessageData.MsgContentType.kTEXT);

            // Default tap handler for rows and content views; it only asks the chat UI to close
            // any open sub fragment.
            onClickListener = new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    AFFacade.get().sendNotification("CHAT_UI_CLOSE_SUB_FRAGMENT");
                }
            };

            // Which holder fields get filled depends on the inflated layout. Fields a layout lacks
            // stay null, which is why time and photo are null-checked during binding.
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                switch (MessageData.MsgOwnType.values()[item.getOwn()]) {
                    case kME:

                        switch (MessageData.MsgContentType.values()[item.getType()]) {
                            // Video, audio and text share the text bubble layout; the binding pass
                            // later adds an icon for video and audio.
                            case kVIDEO:
                            case kAUDIO:
                            case kTEXT:

                                convertView = inflater.inflate(R.layout.viewpager_chat_msg_local_text, parent, false);
                                holder.contentLayout = convertView.findViewById(R.id.chat_msg_local_text_content_layout);

                                holder.contentText = (TextView) convertView.findViewById(R.id.chat_msg_local_text_content);
                                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.chat_msg_local_text_progress);
                                holder.failure = (ImageView) convertView.findViewById(R.id.chat_msg_local_text_failure);
                                holder.photo = (ImageView) convertView.findViewById(R.id.chat_msg_local_text_photo);
                                holder.time = (TextView) convertView.findViewById(R.id.chat_msg_local_text_time);
                                break;

                            // The own picture layout has no text view; contentImage shows the
                            // thumbnail beside the progress and failure indicators.
                            case kPICTURE:

                                convertView = inflater.inflate(R.layout.viewpager_chat_msg_local_picture, parent, false);

                                holder.contentImage = (ImageView)convertView.findViewById(R.id.chat_msg_local_picture_content);
                                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.chat_msg_local_picture_progress);
                                holder.failure = (ImageView)convertView.findViewById(R.id.chat_msg_local_picture_failure);
                                holder.photo = (ImageView)convertView.findViewById(R.id.chat_msg_local_picture_photo);
                                holder.time = (TextView) convertView.findViewById(R.id.chat_msg_local_picture_time);
                                break;

                            // Emotion layouts use a GifImageView so the animated sticker can play
                            // inside the bubble.
                            case kEMOTION:

                                convertView = inflater.inflate(R.layout.viewpager_chat_msg_local_emo,parent,false);

                                holder.contentGif = (GifImageView)convertView.findViewById(R.id.chat_msg_local_emo_content);
                                holder.progressBar = (ProgressBar)convertView.findViewById(R.id.chat_msg_local_emo_progress);
                                holder.failure = (ImageView)convertView.findViewById(R.id.chat_msg_local_emo_failure);
                                holder.photo = (ImageView)convertView.findViewById(R.id.chat_msg_local_emo_photo);
                                holder.time = (TextView)convertView.findViewById(R.id.chat_msg_local_emo_time);
                                break;

                            default:
                                // content type is yo
                                convertView = inflater.inflate(R.layout.viewpager_chat_msg_local_yo,parent,false);

                                holder.contentText = (TextView)convertView.findViewById(R.id.chat_msg_local_yo_content);
                                holder.progressBar = (ProgressBar)convertView.findViewById(R.id.chat_msg_local_yo_progress);
                                holder.failure = (ImageView)convertView.findViewById(R.id.chat_msg_local_yo_failure);
                                holder.photo = (ImageView)convertView.findViewById(R.id.chat_msg_local_yo_photo);
                                holder.time = (TextView) convertView.findViewById(R.id.chat_msg_local_yo_time);
                                break;
                        }

                        convertView.setOnClickListener(onClickListener);
                        break;

                    // Target layouts have no progress or failure views, because send state is only
                    // shown on own messages.
                    case kTARGET:

                        switch (MessageData.MsgContentType.values()[item.getType()]) {
                            case kVIDEO:
                            case kAUDIO:
                            case kTEXT:

                                convertView = inflater.inflate(R.layout.viewpager_chat_msg_remote_text,parent,false);
                                holder.contentLayout = convertView.findViewById(R.id.chat_remote_text_content_layout);
                                holder.contentText = (TextView)convertView.findViewById(R.id.chat_remote_text_content);
                                holder.photo = (ImageView)convertView.findViewById(R.id.chat_remote_text_photo);
                                holder.time = (TextView)convertView.findViewById(R.id.chat_remote_text_time);
                                break;
                            case kPICTURE:

                                convertView = inflater.inflate(R.layout.viewpager_chat_msg_remote_picture, parent, false);

                                holder.contentImage = (ImageView)convertView.findViewById(R.id.chat_remote_picture_content);

                                holder.photo = (ImageView)convertView.findViewById(R.id.chat_remote_picture_photo);
                                holder.time = (TextView)convertView.findViewById(R.id.chat_remote_picture_time);

                                break;

                            case kEMOTION:

                                convertView = inflater.inflate(R.layout.viewpager_chat_msg_remote_emo,parent,false);

                                holder.contentGif = (GifImageView)convertView.findViewById(R.id.chat_remote_emo_content);
                                holder.photo = (ImageView)convertView.findViewById(R.id.chat_remote_emo_photo);
                                holder.time = (TextView)convertView.findViewById(R.id.chat_remote_emo_time);
                                break;

                            // The typing layout's content image carries an animation in its
                            // background, which the binding pass starts.
                            case kTYPING:

                                convertView = inflater.inflate(R.layout.viewpager_chat_msg_remote_typing,parent, false);
                                holder.contentImage = (ImageView)convertView.findViewById(R.id.chat_remote_typing_content);
                                holder.time = (TextView)convertView.findViewById(R.id.chat_remote_typing_time);
                                holder.photo = (ImageView)convertView.findViewById(R.id.chat_remote_typing_photo);
                                break;

                            // The delete notice layout has only a content text, with no time or
                            // photo, so those holder fields stay null for it.
                            case kDELETE:
                                convertView = inflater.inflate(R.layout.viewpager_chat_msg_remote_delete,parent,false);

                                holder.contentText = (TextView)convertView.findViewById(R.id.chat_remote_delete_content);
                                break;

                            default:

                                convertView = inflater.inflate(R.layout.viewpager_chat_msg_remote_yo,parent,false);
                                holder.contentText = (TextView)convertView.findViewById(R.id.chat_remote_yo_content);
                                holder.photo = (ImageView)convertView.findViewById(R.id.chat_remote_yo_photo);
                                holder.time = (TextView)convertView.findViewById(R.id.chat_remote_yo_time);
                                break;
                        }

                        convertView.setOnClickListener(onClickListener);
                        break;
                }
                // The holder is stored on the row, so a recycled convertView of the same view type
                // skips inflation and findViewById.
                convertView.setTag(holder);
            } else{
                holder = (ViewHolder)convertView.getTag();
            }

            /**
             * 对单个消息中的每个控件进行操作
             */
            if(holder.time != null) {
                // Visibility is set on every bind, not only when a time is shown, because a
                // recycled row may have shown a time for an earlier entry.
                holder.time.setVisibility(item.isDisplayTime()?View.VISIBLE:View.GONE);
                if(item.isDisplayTime()) {
                    Date date = new Date(item.getCreateTime());
                    // Unlike the auto-matched header, the message's creation time is used directly
                    // as milliseconds here.
                    if (DateUtils.isToday(item.getCreateTime()))
                    {
                        SimpleDateFormat sdf = new SimpleDateFormat("'today' HH:mm", Locale.US);
                        String strTime = sdf.format(date);
                        holder.time.setText(strTime);
                    }
                    else
                    {
                        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, HH:mm", Locale.US);
                        String strTime = sdf.format(date);
                        holder.time.setText(strTime);
                    }
                }
            }

            // A new xUtils BitmapUtils is created on every bind and used to load picture
            // thumbnails into image views.
            BitmapUtils bitmapUtils = new BitmapUtils(this._activity);

            switch (MessageData.MsgOwnType.values()[item.getOwn()]) {
                case kME:
                    // Lazy avatar load, retried on each own-message bind while no avatar file can
                    // be decoded.
                    if (this.PHOTO_ME == null) {
                        initPhotoMe();
                    }
                    // Without an avatar, the photo view is left untouched and gets no tap handler.
                    if (this.PHOTO_ME != null) {
                        holder.photo.setImageBitmap(this.PHOTO_ME);
                        holder.photo.setOnClickListener(onClickListener);
                    }

                    switch (MessageData.MsgContentType.values()[item.getType()]) {

                        // YO messages always show the literal text YO at 38 sp. The stored message
                        // is JSON carrying the colour as an int and a font name.
                        case kYO:
                            holder.contentText.setText("YO");
                            holder.contentText.setTextSize(38f);

                            // If the JSON lacks color or font, the error is logged and the text
                            // keeps whatever colour and typeface it already had.
                            try {
                                JSONObject json = new JSONObject(item.getMessage());
                                int clr = json.getInt("color");
                                String font = json.getString("font");
                                AFProxyYoFont yoProxy = AFFacade.getYoProxy();
                                Typeface typeface = yoProxy.getTypeface(font);
                                holder.contentText.setTypeface(typeface);
                                holder.contentText.setTextColor(clr);
                            } catch (JSONException e) {
                                LogUtils.e(e.getMessage(), e);
                            }
                            // The entry is kept in the tag so the shared long-click listener knows
                            // which message was pressed.
                            holder.contentText.setTag(item);
                            holder.contentText.setOnLongClickListener(onLongClickListener);
                            holder.contentText.setOnClickListener(onClickListener);
                            break;

                        case kTEXT:

                            holder.contentText.setText(item.getMessage());

                            holder.contentLayout.setTag(item);
                            holder.contentLayout.setOnLongClickListener(onLongClickListener);
                            holder.contentLayout.setOnClickListener(onClickListener);
                            break;

                        // On own rows the icon is drawn left of the text. setBounds with the
                        // intrinsic size is needed because setCompoundDrawables uses the bounds
                        // already set on the drawable.
                        case kVIDEO:

                            holder.contentText.setText(item.getMessage());
                            holder.contentText.setCompoundDrawablePadding(10);
                            Drawable drawable = _activity.getResources().getDrawable(R.mipmap.chat_ic_video);
                            if (drawable != null)
                            {
                                drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
                                holder.contentText.setCompoundDrawables(drawable,null,null,null);
                            }

                            holder.contentLayout.setTag(item);
                            holder.contentLayout.setOnLongClickListener(onLongClickListener);
                            // Tapping a video message opens the call-back sheet through the shared
                            // video handler instead of the default tap handler.
                            holder.contentLayout.setOnClickListener(videoMessageOnClickListener);
                            break;

                        case kAUDIO:
                            holder.contentText.setText(item.getMessage());
                            holder.contentText.setCompoundDrawablePadding(10);
                            drawable = _activity.getResources().getDrawable(R.mipmap.chat_ic_audio);
                            if (drawable != null)
                            {
                                drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
                                holder.contentText.setCompoundDrawables(drawable,null,null,null);
                            }

                            holder.contentLayout.setTag(item);
                            holder.contentLayout.setOnLongClickListener(onLongClickListener);
                            holder.contentLayout.setOnClickListener(audioMessageOnClickListener);
                            break;

                        // Own picture messages store JSON whose thumb field is a path passed to
                        // BitmapUtils. On a JSON error the image view gets no new image.
                        case kPICTURE:
                            try {
                                JSONObject json = new JSONObject(item.getMessage());
                                String thumbPath = json.getString("thumb");
                                holder.contentImage.setTag(item);
                                bitmapUtils.display(holder.contentImage, thumbPath);
                            }
                            catch (JSONException e) {
                                LogUtils.e(e.getMessage());
                            }

                            // The click reads the entry from the tag, marks it as the selected
                            // image in MessageData, then opens the preview and closes any sub
                            // fragment.
                            holder.contentImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AFEntityMessageHistory item = (AFEntityMessageHistory)v.getTag();
                                    proxyMessage.setSelectedImage(item);
                                    ImagePreviewFragment.show();
                                    AFFacade.get().sendNotification("CHAT_UI_CLOSE_SUB_FRAGMENT");
                                }
                            });

                            holder.contentImage.setTag(item);
                            holder.contentImage.setOnLongClickListener(onLongClickListener);
                            break;

                        // Emotion messages store a key in JSON; its GIF bytes come from
                        // EmotionData and are wrapped in a new GifDrawable on each bind. A JSON or
                        // decoding error is logged, and the view keeps its previous drawable.
                        case kEMOTION:

                            try {
                                JSONObject json = new JSONObject(item.getMessage());
                                String key = json.getString("key");
                                GifDrawable drawable2 = new GifDrawable(proxyEmotion.getGIF(key).array());
                                holder.contentGif.setImageDrawable(drawable2);
                            }
                            catch (JSONException | IOException e) {
                                LogUtils.e(e.getMessage());
                            }
                            holder.contentGif.setTag(item);
                            holder.contentGif.setOnLongClickListener(onLongClickListener);
                            holder.contentGif.setOnClickListener(onClickListener);
                            break;

                        default:
                            holder.contentText.setText(item.getMessage());
                            holder.contentLayout.setTag(item);
                            holder.contentLayout.setOnLongClickListener(onLongClickListener);
                            holder.contentLayout.setOnClickListener(onClickListener);
                            break;
                    }

                    /**
                     * 发送中，发送成功，发送失败
                     */
                    holder.failure.setTag(item);
                    // The failure icon carries the entry so its resend handler knows which message
                    // to resend. Both indicators are set on every bind because a recycled row may
                    // still show another message's state; at most one of them is visible.
                    switch (MessageData.SendFlags.values()[item.getSendFlags()]) {
                        case kSENDING: // 发送中
                            holder.failure.setVisibility(View.GONE);
                            holder.progressBar.setVisibility(View.VISIBLE);
                            break;

                        case kSUCCESS: // 发送成功
                            holder.failure.setVisibility(View.GONE);
                            holder.progressBar.setVisibility(View.GONE);
                            break;

                        case kFAILURE: // 发送失败
                            holder.failure.setVisibility(View.VISIBLE);
                            holder.progressBar.setVisibility(View.GONE);
                            // Resend hands the entry back to MessageData, then posts the msg_dplay
                            // UI notification and the msg_resend notification.
                            holder.failure.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    AFEntityMessageHistory item = (AFEntityMessageHistory)view.getTag();
                                    proxyMessage.resendMessage(item);
                                    AFFacade.get().sendUINotification("msg_dplay");
                                    AFFacade.get().sendNotification("msg_resend");
                                }
                            });
                            break;
                    }
                    break;

                case kTARGET:

                    // These are final locals so the avatar tap handler can capture the selected
                    // friend.
                    final AFFriendData friendData = AFFacade.getFriendData();
                    final AFEntityFriend entityFriend = friendData.getSelectedFriendEntity();

                    // Layouts such as the delete notice have no photo view, so avatar binding is
                    // skipped for them.
                    if(holder.photo != null) {
                        if (this.PHOTO_TARGET == null) {
                            initPhotoTarget(entityFriend);
                        }
                        if (this.PHOTO_TARGET != null) {
                            holder.photo.setImageBitmap(this.PHOTO_TARGET);
                        }

                        // Tapping the avatar marks the friend's UID as the one being looked at,
                        // then shows the friend detail fragment inside the root layout.
                        holder.photo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            friendData.looking(entityFriend.getFriendUID());

                                FriendDetailFragment.show(AFMessageListAdapter.this._root);
                            }
                        });
                    }

                    switch (MessageData.MsgContentType.values()[item.getType()]) {
                        case kYO:

                            holder.contentText.setText("YO");
                            holder.contentText.setTextSize(38f);

                            // Unlike own YO messages, the stored font here is a key that is first
                            // translated to a font name, and the typeface is applied only when one
                            // is found.
                            try {
                                AFProxyYoFont proxyYoFont = AFFacade.getYoProxy();
                                JSONObject json = new JSONObject(item.getMessage());
                                int clr = json.getInt("color");
                                holder.contentText.setTextColor(clr);
                                String font = proxyYoFont.getFontNameFromKeyName(json.getString("font"));
                                Typeface typeface = proxyYoFont.getTypeface(font);
                                if(typeface != null){
                                    holder.contentText.setTypeface(typeface);
                                }
                            } catch (JSONException e) {
                                LogUtils.e(e.getMessage(), e);
                            }
                            holder.contentText.setTag(item);
                            holder.contentText.setOnLongClickListener(onLongClickListener);
                            holder.contentText.setOnClickListener(onClickListener);
                            break;

                        // The typing indicator is the content image's background animation. It is
                        // started on each bind, and skipped when the background is null.
                        case kTYPING:
                            AnimationDrawable anim = (AnimationDrawable) holder.contentImage.getBackground();
                            if (anim != null) {
                                anim.start();
                            }
                            break;

                        // Deleted-message notices show the stored text only, with no listeners.
                        case kDELETE:

                            holder.contentText.setText(item.getMessage());
                            break;

                        case kTEXT:

                            holder.contentText.setText(item.getMessage());
                            holder.contentLayout.setTag(item);
                            holder.contentLayout.setOnLongClickListener(onLongClickListener);
                            holder.contentLayout.setOnClickListener(onClickListener);
                            break;

                        // Target video and audio rows put the icon to the right of the text,
                        // mirroring the left-side icon on own rows.
                        case kVIDEO:

                            holder.contentText.setText(item.getMessage());
                            holder.contentText.setCompoundDrawablePadding(10);
                            Drawable drawable = _activity.getResources().getDrawable(R.mipmap.chat_ic_video);
                            if (drawable != null)
                            {
                                drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
                                holder.contentText.setCompoundDrawables(null,null,drawable,null);
                            }

                            holder.contentLayout.setTag(item);
                            holder.contentLayout.setOnLongClickListener(onLongClickListener);
                            holder.contentLayout.setOnClickListener(videoMessageOnClickListener);
                            break;

                        case kAUDIO:
                            holder.contentText.setText(item.getMessage());
                            holder.contentText.setCompoundDrawablePadding(10);
                            drawable = _activity.getResources().getDrawable(R.mipmap.chat_ic_audio);
                            if (drawable != null)
                            {
                                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                                holder.contentText.setCompoundDrawables(null, null, drawable, null);
                            }

                            holder.contentLayout.setTag(item);
                            holder.contentLayout.setOnLongClickListener(onLongClickListener);
                            holder.contentLayout.setOnClickListener(audioMessageOnClickListener);
                            break;

                        // Target pictures load from a thumbnail file derived from the UID, friend
                        // UID and message id. When that file does not exist, the app logo is shown
                        // instead.
                        case kPICTURE:

                            holder.contentImage.setTag(item);
                            holder.contentImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AFEntityMessageHistory item = (AFEntityMessageHistory) v.getTag();
                                    proxyMessage.setSelectedImage(item);
                                    ImagePreviewFragment.show();
                                    AFFacade.get().sendNotification("CHAT_UI_CLOSE_SUB_FRAGMENT");
                                }
                            });
                            File pictureFile = proxyMessage.createThumbnailFile(item.getUID(), item.getFriendUID(), item.getMsgId());
                            if(pictureFile.exists()){
                                bitmapUtils.display(holder.contentImage, pictureFile.getAbsolutePath());
                            }else{
                                holder.contentImage.setImageResource(R.mipmap.afs_logo);
                            }
                            holder.contentImage.setTag(item);
                            holder.contentImage.setOnLongClickListener(onLongClickListener);
                            break;

                        case kEMOTION:

                            try {
                                JSONObject json = new JSONObject(item.getMessage());
                                String key = json.getString("key");
                                GifDrawable gif = new GifDrawable(proxyEmotion.getGIF(key).array());
                                holder.contentGif.setImageDrawable(gif);
                            } catch (JSONException | IOException e)
                            {
                                LogUtils.e(e.getMessage());
                            }
                            holder.contentGif.setTag(item);
                            holder.contentGif.setOnLongClickListener(onLongClickListener);
                            holder.contentGif.setOnClickListener(onClickListener);
                            break;

                        default:
                            holder.contentText.setText(item.getMessage());
                            holder.contentLayout.setTag(item);
                            holder.contentLayout.setOnLongClickListener(onLongClickListener);
                            holder.contentLayout.setOnClickListener(onClickListener);
                            break;

                    }
                    break;
            }
        }

        return convertView;
    }


    /**
     * Builds the long-press handler for one row. It opens the operation overlay only when none is
     * open, and positions next to the pressed view either a copy/delete bar (text rows) or a
     * delete-only bar (other rows). It returns true so the press is consumed.
     */
    private View.OnLongClickListener getMessageLongClickListener(final ViewGroup parent,boolean isText){
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View view) {
                if(_messageOperationLayout == null){//同一时刻只能操作一个消息
                    // The overlay is inflated with parent only to obtain layout params, then added
                    // to _root, so it floats above the list rather than inside it.
                    LayoutInflater layoutInflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final AFEntityMessageHistory afem = (AFEntityMessageHistory)view.getTag();//当前操作的消息
                    _messageOperationLayout = layoutInflater.inflate(R.layout.message_operation, parent, false);
                    if(isText){
                        boolean isbelow = false;
                        View operationLayoutDC = null;
                        // If the pressed view's top lies in the upper quarter of the screen, the
                        // down-arrow variant is used and placed below it; otherwise the bar sits
                        // above it. On a 1920-pixel-high screen, the cut-off is 480.
                        if(AFCommonUtils.getRealY(view) < DeviceUtils.SCREEN_HEIGHT_PIXELS/4.0f){
                            isbelow = true; //双箭头的方向,向下
                            operationLayoutDC = _messageOperationLayout.findViewById(R.id.message_operation_layout_dc_down);
                        }else{
                            operationLayoutDC = _messageOperationLayout.findViewById(R.id.message_operation_layout_dc);
                        }
                        // The bar starts invisible because its size is unknown until layout runs.
                        // The posted runnable runs after that, positions the bar, and only then
                        // shows it.
                        operationLayoutDC.setVisibility(View.INVISIBLE);
                        final View finalOperationLayoutDC = operationLayoutDC;
                        final boolean finalIsbelow = isbelow;
                        operationLayoutDC.post(new Runnable() {
                            @Override
                            public void run() {
                                // Below the view, the bar's top equals the view's bottom; above
                                // it, the bar's bottom equals the view's top, so the bar's height
                                // is subtracted. For example, a view at real Y 300, a top bar at
                                // 100 and a 60-pixel bar give 300 - 100 - 60 = 140.
                                if(finalIsbelow)
                                    finalOperationLayoutDC.setY(AFCommonUtils.getRealY(view)+view.getHeight()-AFCommonUtils.getRealY(_chatTop));
                                else
                                    finalOperationLayoutDC.setY(AFCommonUtils.getRealY(view)-AFCommonUtils.getRealY(_chatTop)-finalOperationLayoutDC.getHeight());
                                // For example, a view at X 100 with width 200 and a 120-wide bar
                                // gives 100 - 60 + 100 = 140, so the bar's centre lines up with
                                // the view's centre.
                                finalOperationLayoutDC.setX(AFCommonUtils.getRealX(view)-finalOperationLayoutDC.getWidth()/2.0f+view.getWidth()/2.0f);//居中,
                                finalOperationLayoutDC.setVisibility(View.VISIBLE);
                            }
                        });

                        // Button ids differ between the above and below variants, so the same
                        // isbelow choice selects them.
                        View operationDelete  = _messageOperationLayout.findViewById(isbelow?R.id.message_operation_delete_down:R.id.message_operation_delete); //删除
                        operationDelete.setOnClickListener(new View.OnClickListener() {//点击删除
                            @Override
                            public void onClick(View view) {
                                // Deleting removes the entry through MessageData, reloads the full
                                // list and typing entity from it, and redraws. setEntities already
                                // removes the overlay, so the closing call after it finds nothing
                                // left to remove.
                                MessageData msgProxy = AFFacade.getMessageData();
                                msgProxy.delMsg(afem);
                                MessageData proxyMessage = AFFacade.getMessageData();
                                List<AFEntityMessageHistory> entities = proxyMessage.getMessage();
                                setEntities(entities,proxyMessage.getTypingEntity());
                                notifyDataSetChanged();
                                closeOperationLayout();
                            }
                        });
                        View operationCopy  = _messageOperationLayout.findViewById(isbelow?R.id.message_operation_copy_down:R.id.message_operation_copy);    //复制
                        operationCopy.setOnClickListener(new View.OnClickListener() {//点击复制
                            @Override
                            public void onClick(View view) {
                                // Copies the message's raw stored text to the clipboard as plain
                                // text labelled COPY, then closes the overlay.
                                ClipboardManager cm = (ClipboardManager)_activity.getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clipData = ClipData.newPlainText("COPY",afem.getMessage());
                                cm.setPrimaryClip(clipData);
                                closeOperationLayout();
                            }
                        });
                    }else{
                        // Non-text rows use the same positioning logic with a delete-only bar,
                        // where the whole bar acts as the delete button.
                        boolean isbelow = false;
                        View operationDelete = null;
                        if(AFCommonUtils.getRealY(view) < DeviceUtils.SCREEN_HEIGHT_PIXELS/4.0f){
                            isbelow = true; //双箭头的方向,向下
                            operationDelete = _messageOperationLayout.findViewById(R.id.message_operation_layout_delete_down);
                        }else{
                            operationDelete = _messageOperationLayout.findViewById(R.id.message_operation_layout_delete);
                        }
                        operationDelete.setVisibility(View.INVISIBLE);

                        final  View finalOperationDelete = operationDelete;
                        final boolean finalIsbelow = isbelow;
                        operationDelete.post(new Runnable() {
                            @Override
                            public void run() {
                                if(finalIsbelow)
                                    finalOperationDelete.setY(AFCommonUtils.getRealY(view)+view.getHeight()-AFCommonUtils.getRealY(_chatTop));
                                else
                                    finalOperationDelete.setY(AFCommonUtils.getRealY(view)-AFCommonUtils.getRealY(_chatTop)-finalOperationDelete.getHeight());
                                finalOperationDelete.setX(AFCommonUtils.getRealX(view)-finalOperationDelete.getWidth()/2.0f+view.getWidth()/2.0f);//居中,
                                finalOperationDelete.setVisibility(View.VISIBLE);
                            }
                        });
                        operationDelete.setOnClickListener(new View.OnClickListener() {//点击删除
                            @Override
                            public void onClick(View view) {
                                MessageData msgProxy = AFFacade.getMessageData();
                                msgProxy.delMsg(afem);
                                MessageData proxyMessage = AFFacade.getMessageData();
                                List<AFEntityMessageHistory> entities = proxyMessage.getMessage();
                                setEntities(entities,proxyMessage.getTypingEntity());
                                notifyDataSetChanged();
                                closeOperationLayout();
                            }
                        });
                    }
                    // A tap on the overlay outside its buttons closes it without any action.
                    _messageOperationLayout.setOnClickListener(new View.OnClickListener() {//任意点空白区域,关闭当前操作
                        @Override
                        public void onClick(View view) {
                            closeOperationLayout();
                        }
                    });
                    _root.addView(_messageOperationLayout);
                }
                // Returning true even when an overlay is already open consumes the press, so the
                // row's click listener does not fire after it.
                return true;
            }
        };
    }

    /**
     * Shared by all own and target video rows. A new sheet is created only when none exists or the
     * last one is no longer showing, so repeated taps do not stack sheets. Confirming sends
     * CALL_SEND with true and the selected friend's UID.
     */
    View.OnClickListener videoMessageOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(_callBackSheet == null || !_callBackSheet.isShowing()) {
                _callBackSheet = new AFCallBackSheet(_activity);
                // Touches outside the sheet do not dismiss it, so it closes only through its own
                // controls.
                _callBackSheet.setCanceledOnTouchOutside(false);
                _callBackSheet.show();
                _callBackSheet.setOnConfirmListener(new AFCallBackSheet.OnConfirmListener() {
                    @Override
                    public void onConfirm() {

                        AFFriendData proxyFriend = AFFacade.getFriendData();
                        String targetUID = proxyFriend.getSelectedFriendEntity().getFriendUID();
                        AFFacade.get().sendNotification("CALL_SEND", true, targetUID);
                    }
                });
            }
            // Sub fragments are closed on every tap, whether or not a sheet was opened.
            AFFacade.get().sendNotification("CHAT_UI_CLOSE_SUB_FRAGMENT");
        }
    };


    /**
     * Behaves like the video handler, except that CALL_SEND is sent with false.
     */
    View.OnClickListener audioMessageOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(_callBackSheet == null || !_callBackSheet.isShowing()) {
                _callBackSheet = new AFCallBackSheet(_activity);
                _callBackSheet.setCanceledOnTouchOutside(false);
                _callBackSheet.show();
                _callBackSheet.setOnConfirmListener(new AFCallBackSheet.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        AFFriendData proxyFriend = AFFacade.getFriendData();
                        String targetUID = proxyFriend.getSelectedFriendEntity().getFriendUID();
                        AFFacade.get().sendNotification("CALL_SEND", false, targetUID);
                    }
                });
            }

            AFFacade.get().sendNotification("CHAT_UI_CLOSE_SUB_FRAGMENT");
        }
    };

    /**
     * Caches the child views of one message row. Which fields are set depends on the inflated
     * layout; the rest stay null.
     */
    private class ViewHolder {

        TextView time;
        ImageView photo;
        View contentLayout;
        TextView contentText;
        ImageView contentImage;
        GifImageView contentGif;
        ProgressBar progressBar;
        ImageView failure;
    }

    /**
     * Holder for the auto-matched header row, caching only its time and text views.
     */
    private class AutoMatchedViewHolder
    {
        TextView time;
        TextView content;
    }


}
