/*
 * Shows the app's custom toasts. Each static method hands MainThread.run a Runnable that inflates
 * its own layout, fills in the text (and in one case an icon), and shows a long toast pinned to
 * the top and stretched across the width. The methods share no state. The Context and arguments
 * are captured and used only when the Runnable runs, so the Context must still be usable then.
 */
package com.x.dauglas.atfirstsight.views.common;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.quickframework.utils.MainThread;

public class AFToast {

    public static void showAdmired(final Context con, final String name) {
        MainThread.run(new Runnable() {
            @Override
            public void run() {
                // Inflating with a null parent drops the layout_ attributes of the layout's root
                // element; the toast's gravity decides its placement instead.
                LayoutInflater lif = (LayoutInflater) con.getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
                View layout = lif.inflate(R.layout.toast_admired_1, null);
                TextView textView = (TextView) layout.findViewById(R.id.toast_admired_name);
                // The name gets a single trailing space.
                textView.setText(name + " ");
                Toast toast = new Toast(con);
                // TOP with FILL_HORIZONTAL pins the toast to the top edge and stretches it to full
                // width, with no offset.
                toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
                toast.setView(layout);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }

    public static void showAdmired2(final Context con, final String name) {
        MainThread.run(new Runnable() {
            @Override
            public void run() {
                LayoutInflater lif = (LayoutInflater) con.getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
                View layout = lif.inflate(R.layout.toast_admired_2, null);
                TextView textView = (TextView) layout.findViewById(R.id.toast_admired2_name);
                // The name is padded with a space on both sides, unlike the single trailing space
                // in showAdmired.
                textView.setText(" " + name + " ");
                Toast toast = new Toast(con);
                toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
                toast.setView(layout);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }

    public static void showText(final Context con, final String content) {
        MainThread.run(new Runnable() {
            @Override
            public void run() {
                LayoutInflater lif = (LayoutInflater) con.getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
                View layout = lif.inflate(R.layout.toast_cancel, null);
                TextView textView = (TextView) layout.findViewById(R.id.toast_cancel_content);
                // content is shown as given, with no padding.
                textView.setText(content);
                Toast toast = new Toast(con);
                toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
                toast.setView(layout);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }

    public static void showStartIcon(final Context con, final int resID, final String content) {
        MainThread.run(new Runnable() {
            @Override
            public void run() {
                LayoutInflater lif = (LayoutInflater) con.getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
                View layout = lif.inflate(R.layout.toast_start_icon, null);
                TextView textView = (TextView) layout.findViewById(R.id.toast_start_content);
                textView.setText(content);
                ImageView startIcon = (ImageView) layout.findViewById(R.id.toast_start_icon);
                // resID is applied as the icon's background rather than its image source, so the
                // drawable is stretched to the view's bounds.
                startIcon.setBackgroundResource(resID);
                Toast toast = new Toast(con);
                toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
                toast.setView(layout);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }

    public static void showAutoMatched(final Context con, final String name, final String school) {
        MainThread.run(new Runnable() {
            @Override
            public void run() {
                LayoutInflater lif = (LayoutInflater) con.getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
                View layout = lif.inflate(R.layout.toast_auto_matched, null);
                TextView textView = (TextView) layout.findViewById(R.id.toast_auto_matched_content);
                // The string resource must take name, then school, as its format arguments. If it
                // asks for more arguments than two, String.format throws before the toast is
                // built.
                String matchedText = String.format(con.getString(R.string.auto_matched_text), name, school);
                textView.setText(matchedText);
                Toast toast = new Toast(con);
                toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
                toast.setView(layout);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }
}
