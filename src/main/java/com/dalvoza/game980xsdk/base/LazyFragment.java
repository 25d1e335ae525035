/*
 * Fragment base that defers loading until the view exists and the fragment is visible to the user.
 * onActivityCreated marks the view ready and setUserVisibleHint tracks visibility. Both
 * setUserVisibleHint and onStart call lazyLoad once both flags are true.
 */
package com.dalvoza.game980xsdk.base;

import android.os.Bundle;
import android.support.annotation.Nullable;

public abstract class LazyFragment extends BaseFragment {
    /**
     * 是否对用户进行可见
     */
    protected boolean visibleToUser;
    /**
     * fragment的view是否被创建
     */
    protected boolean viewCreated = false;

    protected void loadIfReady() {
        // lazyLoad runs again on each later onStart or visible hint while both flags stay true, so
        // subclasses must tolerate repeated calls.
        if (viewCreated && visibleToUser) {
            lazyLoad();
        }
    }

    protected void onUserInvisible() {
    }

    /**
     * 当前Fragment可见时调用
     */
    protected abstract void lazyLoad();


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewCreated = true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (viewCreated && visibleToUser) {
            lazyLoad();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // A visible hint can arrive before the view is created; loadIfReady then skips, and
        // onStart, which runs after onActivityCreated, performs the load.
        if (getUserVisibleHint()) {
            visibleToUser = true;
            loadIfReady();
        } else {
            visibleToUser = false;
            // Hook for subclasses, empty here, called each time the fragment is marked not
            // visible.
            onUserInvisible();
        }
    }

}
