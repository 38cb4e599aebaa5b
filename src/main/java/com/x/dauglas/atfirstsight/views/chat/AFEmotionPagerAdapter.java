/*
 * Feeds a fixed list of emotion page fragments to a ViewPager. clear empties the caller's list
 * itself, and every page reports POSITION_NONE.
 */
package com.x.dauglas.atfirstsight.views.chat;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class AFEmotionPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * The caller's list is stored by reference, so clear and outside changes affect the same list.
     */
    private List<Fragment> _fragments;

    public AFEmotionPagerAdapter( FragmentManager fm, List<Fragment> fragments ) {
        super( fm );
        _fragments = fragments;
    }

    public void clear() {
        _fragments.clear();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager drop and recreate every page on
        // notifyDataSetChanged, so a cleared or replaced list is reflected.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return _fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return _fragments.get( position );
    }
}
