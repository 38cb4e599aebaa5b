package com.x.dauglas.atfirstsight.views.seek;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.x.dauglas.atfirstsight.views.chat.AFEmotionPagerAdapter;

import java.util.List;

/**
 * The home pager's adapter: the same page list, clear() and POSITION_NONE as the emotion pager.
 */
public class AFHomePagerAdapter extends AFEmotionPagerAdapter {

    public AFHomePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, fragments);
    }
}
