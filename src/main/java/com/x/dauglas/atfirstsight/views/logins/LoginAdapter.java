/*
 * Pages the login introduction screens, one LoginChildFragment per page.
 */
package com.x.dauglas.atfirstsight.views.logins;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class LoginAdapter extends FragmentStatePagerAdapter {
    private LoginChildFragment _currentFragment;
    private ArrayList<LoginChildFragment> _loginPageFragments;

    /**
     * pages must hold at least one entry, since element 0 is read here.
     */
    public LoginAdapter(FragmentManager fm, ArrayList<LoginChildFragment> pages) {super(fm); _loginPageFragments = pages; _currentFragment = pages.get(0);}
    /**
     * Pager positions start at 0 and child pages at 1, so position 0 yields page 1. A fresh
     * fragment is created each time rather than taken from the list, whose size only sets the
     * count.
     */
    @Override public Fragment getItem(int page) {_currentFragment = LoginChildFragment.create(page+1); return _currentFragment;}
    @Override public int getCount() {return _loginPageFragments.size();}
}
