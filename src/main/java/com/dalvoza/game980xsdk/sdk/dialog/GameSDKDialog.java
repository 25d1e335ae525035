package com.dalvoza.game980xsdk.sdk.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalvoza.game980xsdk.bean.UserInfo;
import com.dalvoza.game980xsdk.callback.LoginCallBack;
import com.dalvoza.game980xsdk.sdk.base.BaseView;
import com.dalvoza.game980xsdk.sdk.view.ForgotPasswordView;
import com.dalvoza.game980xsdk.sdk.view.LoginView;
import com.dalvoza.game980xsdk.sdk.view.RegisterView;
import com.dalvoza.game980xsdk.sdk.view.RegisterView2;

import java.util.EnumMap;
import java.util.Map;

/**
 * The login dialog. It holds the four pages in one frame and shows one at a time, the login page
 * first. Only the pages' close icons close it (not the back key or a touch outside); a login or a
 * one-key register closes it and reports onLoginSuccess.
 */
public class GameSDKDialog extends DialogFragment {
    private LoginCallBack loginCallBack;
    private Map<BaseView.ViewType, BaseView> views = new EnumMap<>(BaseView.ViewType.class);

    public void setLoginCallBack(LoginCallBack loginCallBack) {
        this.loginCallBack = loginCallBack;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        BaseView.CloseHandler closeHandler = new BaseView.CloseHandler() {
            @Override
            public void onClose() {
                dismissAllowingStateLoss();
            }
        };
        BaseView.ViewSwitcher viewSwitcher = new BaseView.ViewSwitcher() {
            @Override
            public void onSwitch(BaseView.ViewType viewType) {
                showView(viewType);
            }
        };

        LoginView loginView = new LoginView(getActivity());
        loginView.setLoginCallBack(loginCallBack);
        RegisterView registerView = new RegisterView(getActivity());
        // A one-key register is also a login: RegisterView has saved the account and token.
        registerView.setOnKeyRegisterListener(new RegisterView.OnRegisterSuccessListener() {
            @Override
            public void onRegisterSuccess(UserInfo user) {
                dismissAllowingStateLoss();
                if (loginCallBack != null) {
                    loginCallBack.onLoginSuccess(user);
                }
            }
        });
        // After a phone / email or account register the page returns to the login page, whose
        // onShow fills in the account and password the register fragment saved.
        RegisterView2 registerView2 = new RegisterView2(getActivity());
        registerView2.setChildFragmentManager(getChildFragmentManager());
        ForgotPasswordView forgotPasswordView = new ForgotPasswordView(getActivity());

        views.clear();
        views.put(BaseView.ViewType.LOGIN_VIEW, loginView);
        views.put(BaseView.ViewType.REGISTER_VIEW, registerView2);
        views.put(BaseView.ViewType.ONE_KEY_REGISTER_VIEW, registerView);
        views.put(BaseView.ViewType.FORGOT_PWD_VIEW, forgotPasswordView);

        FrameLayout frame = new FrameLayout(getActivity());
        for (BaseView view : views.values()) {
            view.setCloseHandler(closeHandler);
            view.setViewSwitcher(viewSwitcher);
            frame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        showView(BaseView.ViewType.LOGIN_VIEW);
        return frame;
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshLayout();
    }

    /**
     * Hides the other pages, clears the chosen one and shows it. The login page refills the saved
     * account when it becomes visible.
     */
    private void showView(BaseView.ViewType viewType) {
        BaseView target = views.get(viewType);
        for (BaseView view : views.values()) {
            if (view != target) {
                view.setVisibility(View.GONE);
            }
        }
        target.reset();
        target.setVisibility(View.VISIBLE);
    }

    /**
     * Sizes the window to 80% of the current screen width (RegisterView2's tab underline is half of
     * that). Called on start and after an orientation change; does nothing once dismissed.
     */
    public void refreshLayout() {
        Dialog dialog = getDialog();
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        DisplayMetrics metrics = dialog.getContext().getResources().getDisplayMetrics();
        dialog.getWindow().setLayout((int) (metrics.widthPixels * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
