/*
 * Base fragment that keeps the host Activity from onAttach and builds a LoadingDialog on it. This
 * gives subclasses toast and loading helpers, which do nothing until the fragment is attached.
 */
package com.dalvoza.game980xsdk.base;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvoza.game980xsdk.sdk.dialog.LoadingDialog;
import com.dalvoza.game980xsdk.util.ToastUtil;

public class BaseFragment extends Fragment {
    /**
     * Set in onAttach and not cleared in this class, so it still refers to the last host after
     * detach.
     */
    protected Activity      activity;
    private   LoadingDialog loadingDialog;

    protected void showLoading() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    protected void showToast(int resId) {
        if (activity != null) {
            ToastUtil.show(activity, resId);
        }
    }

    protected void showToast(String text) {
        if (activity != null) {
            ToastUtil.show(activity, text);
        }
    }

    protected void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // A new dialog is built on each attach, bound to the current host.
        this.loadingDialog = new LoadingDialog(this.activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The framework Fragment returns null here, meaning no view, so subclasses override this
        // to supply a layout.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
