/*
 * Switches which Fragment is visible inside one container view. Entries in fragmentTags are
 * Fragment class names that also serve as their tags in the manager. switchToIndex and switchToTag
 * hide the previous tab and show the chosen one, reusing a fragment found by tag or creating it.
 * switchTo and showFragment lay a fragment over the current tab by hiding that tab. These paths
 * share currentTag, tabFragment and currentIndex, so a switchToIndex after showFragment hides the
 * fragment that showFragment last displayed.
 */
package com.dalvoza.game980xsdk.util;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import java.util.Arrays;

/**
 * 标签页类
 */

public class FragmentSwitcher {

    /**
     * key
     */
    public static final String KEY_CURRENT_FRAGMENT = "current:fragemt";
    /**
     * 容器id
     */
    private final int containerId;
    /**
     * Activity
     */
    private Activity activity;
    /**
     * 标签页fragment
     */
    private Fragment tabFragment;
    /**
     * currentFragment
     */
    private Fragment currentFragment;
    /**
     * currentTag
     */
    private String currentTag;
    /**
     * index
     */
    private int currentIndex;
    /**
     * Fragment类名数组
     */
    String[] fragmentTags;
    /**
     * manager
     */
    private FragmentManager fragmentManager;

    /**
     * 使用Activity的FragmentManager
     */
    public FragmentSwitcher(Activity activity, int containerId, String[] fragmentTags) {
        this.containerId = containerId;
        this.activity = activity;
        this.fragmentTags = fragmentTags;
        // Fragments are looked up and added in the Activity's manager here. The other constructor
        // uses the parent fragment's child manager instead.
        fragmentManager = activity.getFragmentManager();
    }

    /**
     * 使用Fragment的子FragmentManager
     */
    public FragmentSwitcher(Fragment fragment, int containerId, String[] fragmentTags) {
        this.containerId = containerId;
        // Build this only while the fragment is attached, since getActivity is null otherwise and
        // Fragment.instantiate later uses the activity.
        this.activity = fragment.getActivity();
        this.fragmentTags = fragmentTags;
        fragmentManager = fragment.getChildFragmentManager();
    }

    /**
     * 当前的标签页下标
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * 显示指定下标的Fragment
     */
    public FragmentSwitcher switchTo(int index, Bundle arguments) {

        // index must lie within fragmentTags, or this throws ArrayIndexOutOfBoundsException.
        String tag = fragmentTags[index];
        Fragment fragment = fragmentManager.findFragmentByTag(tag);

        if (fragment == null) {
            // A new instance is created from the class name. showFragment then adds it under its
            // own class name, which matches this tag only when the tag is that class's name.
            fragment = Fragment.instantiate(activity, fragmentTags[index]);
        }

        showFragment(fragment, arguments);
        return this;
    }
    /**
     * 切换到指定下标的标签页
     */
    public void switchToIndex(int index) {
        // currentIndex changes even when the tag is already current, in which case no transaction
        // is made.
        currentIndex = index;
        String tag = fragmentTags[index];
        if (!tag.equals(this.currentTag)) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // 隐藏当前标签页Fragment
            if(currentTag != null){
                Fragment fragment = fragmentManager.findFragmentByTag(currentTag);
                if (fragment != null) {
                    transaction.hide(fragment);
                }
            }
            // 显示指定标签页
            tabFragment = fragmentManager.findFragmentByTag(tag);
            if (tabFragment != null) {
                transaction.show(tabFragment);
            } else {
                tabFragment = Fragment.instantiate(activity, fragmentTags[index]);
                transaction.add(containerId, tabFragment, tag);
            }
            currentFragment = tabFragment;
            // Plain commit throws if called after the activity has saved its state, unlike the
            // commitAllowingStateLoss in showFragment.
            transaction.commit();
            currentTag = tag;
        }
    }

    /**
     * 隐藏标签页Fragment并显示指定Fragment
     */
    public void showFragment(Fragment fragment, Bundle arguments) {
        if (fragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (tabFragment != null) {
                transaction.hide(tabFragment);
            }
            if (arguments != null) {
                // Arguments are set only when given, so an existing fragment keeps its earlier
                // arguments when null is passed.
                fragment.setArguments(arguments);
            }
            if (!fragment.isAdded()) {
                transaction.add(containerId, fragment, fragment.getClass().getName());
            }
            transaction.show(fragment);
            transaction.commitAllowingStateLoss();
            // currentTag now names the overlay fragment. A later switchToIndex, even back to the
            // same tab, therefore hides this fragment and shows the tab again.
            currentTag = fragment.getClass().getName();
        }
    }

    /**
     * 切换到指定名称的标签页
     */
    public void switchToTag(String tag) {
        // An unknown tag gives -1, which makes switchToIndex throw ArrayIndexOutOfBoundsException.
        currentIndex = Arrays.asList(fragmentTags).indexOf(tag);
        switchToIndex(currentIndex);
    }

    /**
     * 当前的标签页Fragment
     */
    public Fragment getCurrentFragment() {
        // Returns the last tab set by switchToIndex, or null before the first one. Fragments shown
        // through showFragment are not reflected here.
        return currentFragment;
    }
}
