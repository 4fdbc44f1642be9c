/*
 * Supplies five fixed tabs to a FragmentStatePagerAdapter: chat, contacts, home, community and
 * settings, at positions 0 to 4. getItem creates each fragment on its first request and caches it
 * in a field, so later requests for the same position return the same instance.
 */
package com.lanravan.xzh.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lanravan.xzh.activity.BaseFragment;
import com.lanravan.xzh.activity.NewsMainActivity;
import com.lanravan.xzh.fragment.ChatFragment;
import com.lanravan.xzh.fragment.CommunityFragment;
import com.lanravan.xzh.fragment.ContactFragment;
import com.lanravan.xzh.fragment.HomeFragment;
import com.lanravan.xzh.fragment.SettingFragment;

public class HomeViewPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * These constants map pager positions to fragments. The fixed count of 5 in getCount must
     * match the number of cases below.
     */
    private static final int TAB_INDEX_TAB_1 = 0;
    private static final int TAB_INDEX_TAB_2 = 1;
    private static final int TAB_INDEX_TAB_3 = 2;
    private static final int TAB_INDEX_TAB_4 = 3;
    private static final int TAB_INDEX_TAB_5 = 4;

    private CommunityFragment communityFragment;
    private ContactFragment contactFragment;
    private HomeFragment homeFragment;
    private SettingFragment settingFragment;

    private ChatFragment chatFragment;
    public HomeViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public BaseFragment<NewsMainActivity> getItem(int position) {

        // The raw BaseFragment is returned as BaseFragment<NewsMainActivity> through an unchecked
        // conversion. Any position outside 0 to 4 leaves it null.
        BaseFragment fragment = null;
        switch (position) {
            case TAB_INDEX_TAB_1:
                if (chatFragment == null) {
                    chatFragment = new ChatFragment();
                }
                fragment = chatFragment;
                break;
            case TAB_INDEX_TAB_2:
                if (contactFragment == null) {
                    contactFragment = new ContactFragment();
                }
                fragment = contactFragment;
                break;
            case TAB_INDEX_TAB_3:
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                }
              fragment = homeFragment;
                break;
            case TAB_INDEX_TAB_4:
                if (communityFragment == null) {
                    communityFragment = new CommunityFragment();
                }
               fragment = communityFragment;
                break;
            case TAB_INDEX_TAB_5:
                if (settingFragment == null) {
                    settingFragment = new SettingFragment();
                }
                fragment = settingFragment;
                break;
        }
        return fragment;
    }


    @Override
    public int getCount() {
        // Fixed at five; raising it without adding a switch case would make getItem return null
        // for the new position.
        return 5;
    }
}
