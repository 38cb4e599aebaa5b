/*
 * Feedback screen: the user types text, which is sent as a form POST to the account's feedback
 * URL. onSendClick shows a spinner and runs sendEmail() on a new thread. That thread then sends a
 * statistics notification and an asynchronous feedback_over. ContactUsViewer, registered while the
 * fragment is resumed, turns feedback_over into processDialogSwitch(false). That call closes the
 * spinner and, through MainThread.run, shows a thank-you toast and closes the screen, whatever the
 * send result was.
 */
package com.x.dauglas.atfirstsight.views.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.statistics.AFStatType;
import com.x.dauglas.atfirstsight.statistics.SkyAuth;
import com.x.dauglas.quickframework.utils.MainThread;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ContactUsFragment extends Fragment {

    /**
     * Used for both the connect and the read timeout; HttpURLConnection takes milliseconds, so
     * each is 30 seconds.
     */
    private static final int TIMEOUT = 30000;

    /**
     * Charset used to decode the server response.
     */
    private static final String CHAR_SET = "UTF-8";

    @ViewInject(R.id.setting_feedback_text)
    private EditText _editText;

    private ProgressDialog _progress;

    public static void show() {
        AFFacade.getFragmentHelper()
            .replace(R.anim.flip_rtl_open, R.anim.flip_rtl_close,
                     R.anim.flip_ltr_open, R.anim.flip_ltr_close,
                     R.id.default_fragment_2, new ContactUsFragment(), ContactUsViewer.NAME);
    }

    public static void cancel() {
        // Closes with the flip_ltr_close animation, using the viewer's name as the tag.
        AFFacade.getFragmentHelper().cancel(R.anim.flip_ltr_close, ContactUsViewer.NAME);
    }

    @OnClick(R.id.setting_contact_us_back)
    public void onBackClick(View v) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(_editText.getWindowToken(), 0);
        cancel();
    }

    @OnClick(R.id.setting_contact_us_send)
    public void onSendClick(View v) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(_editText.getWindowToken(), 0);
        // Text that is empty after trimming is not sent, and the field is cleared instead;
        // otherwise the untrimmed text is what sendEmail() reads from the worker thread.
        if (_editText.getText().toString().trim().length() > 0) {
            processDialogSwitch(true);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    if (sendEmail(_editText.getText().toString())) {
                        LogUtils.v("Feedback: success");
                    } else {
                        LogUtils.v("Feedback: failure");
                    }
                    // Both notifications go out whether sendEmail() succeeded or failed, so the
                    // screen closes with the same thank-you in either case.
                    AFFacade.get().sendNotification("stat_setting", AFStatType.SETTING_TYPE.SETTING_TYPE_FEEDBACK);
                    AFFacade.get().sendAsyncNotification("feedback_over");
                }
            });
            thread.start();
        } else {
            _editText.setText("");
        }
    }

    /*
        Override
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_feedback, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ViewUtils.inject(this, getActivity());
        _editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                LogUtils.v("Key Code = " + (event == null ? "none" : event.getKeyCode()));
                // Only the enter key and editor actions without a key event are left unhandled
                return event != null && event.getKeyCode() != KeyEvent.KEYCODE_ENTER;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // A new viewer is registered on every resume, so feedback_over reaches this instance;
        // onDestroyView removes it by name.
        AFFacade.get().registerMediator(new ContactUsViewer(this));
        AFFacade.get().sendUINotification("HOME_UI_DISABLE");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        AFFacade.get().removeMediator(ContactUsViewer.NAME);
        AFFacade.get().sendUINotification("HOME_UI_ENABLE");
        AFFacade.getFragmentHelper().removeFragment(ContactUsViewer.NAME);
    }

    /**
     * true creates and shows a fresh modal spinner. false cancels the current spinner, if there is
     * one, then posts the toast and cancel() through MainThread.run. With no spinner ever shown,
     * false does nothing. _progress is not nulled, so a second false repeats the toast and the
     * close.
     */
    public void processDialogSwitch(boolean state) {
        if (state) {
            _progress = new ProgressDialog(getActivity());
            _progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            _progress.setIndeterminate(false);
            _progress.setCancelable(false);
            _progress.show();
        } else {
            if (null != _progress) {
                _progress.cancel();
                MainThread.run(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AFFacade.getContext(), "Thanks for your feedback!", Toast.LENGTH_LONG).show();
                        ContactUsFragment.cancel();
                    }
                });
            }
        }
    }

    /**
     * Posts the feedback text to the account's feedback URL.
     * @param feedbackCon feedback text
     * @return true when the server answers with "ok":true
     */
    public boolean sendEmail(String feedbackCon) {
        HttpURLConnection httpUrlConnection = null;
        StringBuilder response = new StringBuilder();
        String urls = "";
        String authParam = "";
        try {

            //prepare request
            AFAccountData accountData = AFFacade.getAccountData();
            urls = accountData.getFeedbackUrl();
            String uid = accountData.getUID();

            // Form body with three fields: the UID and the text go through SkyAuth.rawUrlEncode,
            // and contact is the literal none. The field names, brackets included, are written
            // unencoded.
            authParam = "feedback[feedbacked_by]" + "=" + SkyAuth.rawUrlEncode(uid) + "&" +
                         "feedback[content]" + "=" + SkyAuth.rawUrlEncode(feedbackCon) + "&" +
                         "feedback[contact]" + "=" + "none";

            // An empty or malformed feedback URL makes this throw; the outer catch logs the error
            // and returns false.
            httpUrlConnection = (HttpURLConnection) new URL(urls).openConnection();
            if (httpUrlConnection != null) {
                httpUrlConnection.setConnectTimeout(TIMEOUT);
                httpUrlConnection.setReadTimeout(TIMEOUT);
                httpUrlConnection.setDoInput(true);
                httpUrlConnection.setDoOutput(true);
            }

            httpUrlConnection.setRequestMethod("POST");

            httpUrlConnection.setUseCaches(false);
            httpUrlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try {
                // writeBytes keeps only the low byte of each char. A write failure returns false,
                // and the finally block still disconnects.
                DataOutputStream wr = new DataOutputStream(
                        httpUrlConnection.getOutputStream());
                wr.writeBytes(authParam);
                wr.flush();
                wr.close();
            } catch (Exception e) {
                LogUtils.v("Feedback: DataOutputStream error: " + e);
                return false;
            }
            // Reading the response code completes the request; any code other than 200 returns
            // false without reading the body.
            int responseCode = httpUrlConnection.getResponseCode();
            LogUtils.v("Feedback: Response Code : " + responseCode);

            if (responseCode != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStreamReader isr = null;
            if (httpUrlConnection != null &&
                    httpUrlConnection.getInputStream() != null) {
                isr = new InputStreamReader(
                        httpUrlConnection.getInputStream(),
                        CHAR_SET);
                BufferedReader br;
                br = new BufferedReader(isr);
                if (br != null) {
                    int c;
                    // Reads one char at a time into response. The buffered reader is closed here,
                    // and the stream reader is closed again below.
                    while ((c = br.read()) != -1) {
                        response.append((char) c);
                    }
                    br.close();
                }
            }
            if (isr != null) {
                isr.close();
            }

            String responseStr = response.toString();

            LogUtils.v("Feedback: Response info : " + responseStr);
            // Strip the enclosing braces and scan the key:value pairs
            responseStr = responseStr.substring(1, responseStr.length() - 1);
            String[] res = responseStr.split(",");
            for (String re : res) {
                String[] singleRes = re.split(":");
                String key = singleRes[0].replace("\"","");

                if ("ok".equals(key)) {
                    if ("true".equals(singleRes[1])) {
                        return true;
                    }
                }
            }
            return false;

        } catch (Exception e) {
            LogUtils.v("Feedback: Feedback error: " + e.toString());
            return false;
        } finally {
            // Runs on every path out of the try, including the early returns.
            if (httpUrlConnection != null) {
                httpUrlConnection.disconnect();
            }
        }
    }

}
