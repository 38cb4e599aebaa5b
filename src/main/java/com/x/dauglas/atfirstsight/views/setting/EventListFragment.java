/*
 * Shows an event list screen, marked deprecated, with back, share-story and auto-match entries.
 * show replaces default_fragment_2 with a new instance under the tag EventListViewer. The same
 * string is used to register and remove its mediator. Both event buttons compare the current time
 * with a fixed end date. Before it they send a notification that opens an in-app screen, and after
 * it they open a URL from EventData through the system.
 */
package com.x.dauglas.atfirstsight.views.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.R;
import com.x.dauglas.atfirstsight.main.models.event.EventData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@Deprecated
public class EventListFragment extends Fragment {

    public static void show() {

        AFFacade.getFragmentHelper().replace(R.anim.flip_rtl_open,
                R.anim.flip_rtl_close,
                R.anim.flip_ltr_open,
                R.anim.flip_ltr_close,
                R.id.default_fragment_2,
                new EventListFragment(),
                "EventListViewer");
    }

    public static void cancel() {

        AFFacade.getFragmentHelper().cancel("EventListViewer");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_event_list, container, false);

        ViewUtils.inject(this, root);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume registers a new mediator, and onDestroyView removes it under the same name.
        AFFacade.get().registerMediator(new EventListViewer(this));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        AFFacade.get().removeMediator("EventListViewer");
        AFFacade.getFragmentHelper().removeFragment("EventListViewer");
    }

    @OnClick(R.id.event_list_back)
    public void onTapBack(View sender) {

        cancel();
    }

    @OnClick(R.id.event_list_share_story)
    public void onTapShareStory(View sender) {

        try {
            Date today = new Date();

            // parse uses the default time zone, so the cutoff is local midnight at the start of
            // the end date.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

            dateFormat.parse("2015-09-01");
            Date endDate = dateFormat.parse("2015-10-01");

            // Before the end date show the in-app screen, afterwards open the web page
            if(today.getTime() < endDate.getTime()) {

                AFFacade.get().sendNotification("EVENT_SHARE_UI_SHOW");
            } else {

                EventData data = AFFacade.getEventData();
                // ACTION_VIEW with the parsed URL lets the system pick an app to open it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.getShareStoryURL())));
            }
        } catch (ParseException e) {

            // A parse failure only logs the stack trace, so the tap has no visible effect.
            e.printStackTrace();
        }
    }

    @OnClick(R.id.event_list_auto_match)
    public void onTapAutoMatch(View sender) {

        try {
            Date today = new Date();

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

            dateFormat.parse("2015-09-01");
            Date endDate = dateFormat.parse("2015-10-01");

            // Same cutoff as share story, choosing between the auto-match notification and the
            // auto-match URL.
            if(today.getTime() < endDate.getTime()) {

                AFFacade.get().sendNotification("EVENT_AUTOMATCH_UI_SHOW");
            } else {

                EventData data = AFFacade.getEventData();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.getAutoMatchURL())));
            }
        } catch (ParseException e) {

            e.printStackTrace();
        }
    }
}
