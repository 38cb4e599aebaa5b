/*
 * Shows a static story page whose two text blocks get styled keywords: one phrase is drawn bold,
 * and several handles, a hashtag and a page address become tappable links. onCreateView inflates
 * the layout, builds one SpannableString per text view and passes it through the span helpers,
 * which find the first match of each pattern, attach an AFClickableSpan and set the text again.
 * Tapping a link tries the app-scheme URI first and falls back to the web URL. The static show and
 * cancel open and close the page through the fragment helper under EventShareStoryViewer.NAME, and
 * onResume and onDestroyView register and remove the mediator under that same name.
 */
package com.x.dauglas.atfirstsight.views.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;

import java.net.MalformedURLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EventShareStoryFragment extends Fragment {

    /**
     * Each keyword has a pair of targets: an app-scheme URI that is tried first, and a web URL
     * used when no app takes the first.
     */
    private static final String INSTAGRAM_URL = "instagram://user?username=sampleStudioPics";
    private static final String INSTAGRAM_URL_WEB = "https://instagram.com/sampleStudioPics";
    private static final String TWITTER_URL = "twitter://user?screen_name=sampleStudio";
    private static final String TWITTER_URL_WEB = "https://twitter.com/sampleStudio";
    private static final String TWITTER_SEARCH_URL = "twitter://search?query=%23atFirstSight";
    private static final String TWITTER_SEARCH_URL_WEB = "https://twitter.com/hashtag/atFirstSight";
    private static final String FACEBOOK_URL = "fb://page/FACEBOOK_PAGE_ID";
    private static final String FACEBOOK_URL_WEB = "https://www.facebook.com/sample.studio";

    @ViewInject(R.id.event_share_story_detail_1) private TextView _detail1;
    @ViewInject(R.id.event_share_story_detail_2) private TextView _detail2;


    /**
     * Replaces whatever is in default_fragment_2 with a new instance, using the four flip
     * animations for enter, exit and the reverse pop, and tags it with the viewer's NAME so cancel
     * and onDestroyView can find it.
     */
    public static void show() {
        AFFacade.getFragmentHelper().
                replace(R.anim.flip_rtl_open, R.anim.flip_rtl_close,
                        R.anim.flip_ltr_open, R.anim.flip_ltr_close,
                    R.id.default_fragment_2, new EventShareStoryFragment(), EventShareStoryViewer.NAME);
    }

    public static void cancel() {
        AFFacade.getFragmentHelper().cancel(EventShareStoryViewer.NAME);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event_share_story, container, false);
        ViewUtils.inject(this, view);

        // Both strings are built from the layout text before any span is added; every later call
        // for the same view adds to the same string, so the spans of detail 2 pile up rather than
        // replace each other.
        SpannableString detail_1_ss = new SpannableString(_detail1.getText());
        SpannableString detail_2_ss = new SpannableString(_detail2.getText());

        // Only the first match of each pattern is styled; a pattern that does not occur in the
        // text is skipped without effect.
        setBoldKeyword(_detail1, detail_1_ss, Pattern.compile("at First Sight"));
        setKeywordClickableWithUrl(_detail1, detail_1_ss, Pattern.compile("#atFirstSight"), TWITTER_SEARCH_URL, TWITTER_SEARCH_URL_WEB);
        setKeywordClickableWithUrl(_detail2, detail_2_ss, Pattern.compile("@sampleStudio"), TWITTER_URL, TWITTER_URL_WEB);
        setKeywordClickableWithUrl(_detail2, detail_2_ss, Pattern.compile("https://facebook.com/sample.studio"), FACEBOOK_URL, FACEBOOK_URL_WEB);
        setKeywordClickableWithUrl(_detail2, detail_2_ss, Pattern.compile("@sampleStudioPics"), INSTAGRAM_URL, INSTAGRAM_URL_WEB);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        AFFacade.get().registerMediator(new EventShareStoryViewer(this));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AFFacade.get().removeMediator(EventShareStoryViewer.NAME);
        AFFacade.getFragmentHelper().removeFragment(EventShareStoryViewer.NAME);
    }

    @OnClick(R.id.common_normal_head_back)
    public void onTapBack(View v) {
        cancel();
    }

    /**
     * Finds the first match, then wraps it in a span whose tap opens appUrl and whose paint uses
     * the theme color. Example: tapping '#atFirstSight' in detail 1 starts a VIEW intent for the
     * twitter search URI, where %23 is the encoded '#'.
     */
    private void setKeywordClickableWithUrl(TextView textView, SpannableString ss, Pattern pattern, final String appUrl, final String webUrl) {
        String str = ss.toString();
        Matcher matcher = pattern.matcher(str);
        if (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            textView.setText(ss);
            setClickTextView(textView, ss, start, end, new AFClickableSpan(new OnTextViewClickListener() {
                @Override
                public void clickTextView() throws MalformedURLException {
                    // open in the native app first, fall back to the web page
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl));
                        startActivity(intent);
                    }
                    catch (Exception e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
                    }
                }

                @Override
                public void setStyle(TextPaint ds) {
                    // Because setStyle replaces ClickableSpan's own updateDrawState, the link gets
                    // this color but no underline.
                    ds.setColor(getActivity().getResources().getColor(R.color.afs_theme_color));
                }
            }));
        }
    }

    /**
     * Uses a clickable span with an empty click only as a way to restyle the first match in bold.
     */
    private void setBoldKeyword(TextView textView, SpannableString ss, Pattern pattern) {
        String str = ss.toString();
        Matcher matcher = pattern.matcher(str);
        if (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            setClickTextView(textView, ss, start, end, new AFClickableSpan(new OnTextViewClickListener() {
                @Override
                public void clickTextView() {
                }

                @Override
                public void setStyle(TextPaint ds) {
                    ds.setFakeBoldText(true);
                }
            }));
        }
    }

    /**
     * The movement method routes taps on the text to the ClickableSpans; without it the spans draw
     * but never fire.
     */
    private void setClickTextView(TextView textView, SpannableString ss, int start, int end, ClickableSpan cs) {
        ss.setSpan(cs, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(ss);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Forwards the span's click and drawing to a listener, so each keyword supplies its own action
     * and style.
     */
    class AFClickableSpan extends ClickableSpan {

        private OnTextViewClickListener mListener;

        public AFClickableSpan(OnTextViewClickListener listener) {
            this.mListener = listener;
        }

        @Override
        public void onClick(View widget) {
            try {
                mListener.clickTextView();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            mListener.setStyle(ds);
        }

    }

    public interface OnTextViewClickListener {

        void clickTextView() throws MalformedURLException;

        void setStyle(TextPaint ds);
    }
}
