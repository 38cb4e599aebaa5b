/*
 * Renders one page of the login introduction. The page number picks one of four layouts, and the
 * page's text views get Roboto typefaces loaded from the app assets. create stores the number both
 * in a field and in the arguments bundle, and onCreateView reads it back from the arguments.
 */
package com.x.dauglas.atfirstsight.views.logins;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.x.dauglas.atfirstsight.R;

public class LoginChildFragment extends Fragment {
    private int _page;
    public static LoginChildFragment create(int page) {
        LoginChildFragment fragment = new LoginChildFragment();
        // The field alone would be lost if the system recreates the fragment through its
        // no-argument constructor; the arguments bundle survives that, so onCreateView prefers it.
        fragment._page = page;
        Bundle args = new Bundle();
        args.putInt("page", page);
        fragment.setArguments(args);
        return fragment;
    }
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Falls back to the field value if the bundle lacks the key.
        if (getArguments() != null) _page = getArguments().getInt("page", _page);
        switch(_page)
        {
            case 1: view = inflater.inflate(R.layout.fragment_login_page1, container, false); break;
            case 2: view = inflater.inflate(R.layout.fragment_login_page2, container, false); break;
            case 3: view = inflater.inflate(R.layout.fragment_login_page3, container, false); break;
            case 4: view = inflater.inflate(R.layout.fragment_login_page4, container, false); break;
            // A page outside 1 to 4 inflates nothing; the second switch then has no case for it,
            // and the method returns null.
            default: view = null; break;
        }
        AssetManager mgr = (getActivity()).getAssets(); // get assets from the activity
        // Both typefaces are loaded from assets on every view creation; tf_small is used only on
        // page 4.
        Typeface tf = Typeface.createFromAsset(mgr, "fonts/Roboto-Medium.ttf");
        Typeface tf_small = Typeface.createFromAsset(mgr, "fonts/Roboto-Regular.ttf");
        switch(_page)
        {
            case 1:
                TextView title_1 = (TextView)view.findViewById(R.id.login_page1_text);
                title_1.setTypeface(tf);
                break;
            case 2:
                TextView title_2 = (TextView)view.findViewById(R.id.login_page2_text);
                title_2.setTypeface(tf);
                break;
            case 3:
                TextView title_3 = (TextView)view.findViewById(R.id.login_page3_text);
                title_3.setTypeface(tf);
                break;
            case 4:
                TextView title_4 = (TextView)view.findViewById(R.id.login_page4_text);
                title_4.setTypeface(tf);
                // Page 4 is the only layout with a second text, which is set in the regular
                // weight.
                TextView title_4_bottom = (TextView)view.findViewById(R.id.login_page4_text_bottom);
                title_4_bottom.setTypeface(tf_small);
                break;
        }
        return view;
    }
    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
