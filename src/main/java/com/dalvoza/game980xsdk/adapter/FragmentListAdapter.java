/*
 * Pages over a list of framework Fragments given to the constructor. With the one-argument
 * constructor or a null list the pager reports zero pages, and getItem returns null.
 */
package com.dalvoza.game980xsdk.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.view.ViewGroup;

import java.util.List;

public class FragmentListAdapter extends BaseFragmentPagerAdapter {

    private List<Fragment> fragments;

    public FragmentListAdapter(FragmentManager fm) {
        super(fm);
    }

    public FragmentListAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // An empty or null list yields null; on a non-empty list an out-of-range position throws
        // from List.get.
        if (fragments != null && fragments.size() > 0) {
            return fragments.get(position);
        } else {
            return null;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        if (fragments != null) {
            return fragments.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

}
