package com.dalvoza.game980xsdk.sdk.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dalvoza.game980xsdk.sdk.dialog.LoadingDialog;

/**
 * One page of the login dialog. Subclasses inflate their layout in initView, which every
 * constructor calls. A page reaches the dialog only through its two handlers: closeHandler closes
 * the whole dialog and viewSwitcher brings up another page.
 */
public class BaseView extends FrameLayout {
    protected Context context;
    protected LoadingDialog loadingDialog;
    protected CloseHandler closeHandler;
    protected ViewSwitcher viewSwitcher;

    public BaseView(Context context) {
        super(context);
        initView(context);
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Runs inside the constructor, before the subclass's field initialisers. Subclasses call super
     * first, then inflate their layout with this.context.
     */
    protected void initView(Context context) {
        this.context = context;
        this.loadingDialog = new LoadingDialog(context);
    }

    /**
     * Called when the page comes up; a hook for subclasses.
     */
    protected void onShow() {
    }

    /**
     * Clears the page before the dialog shows it again. No loading dialog outlives a page change.
     */
    public void reset() {
        loadingDialog.dismiss();
    }

    public void switchView(ViewType viewType) {
        if (viewSwitcher != null) {
            viewSwitcher.onSwitch(viewType);
        }
    }

    /**
     * Leaves this page for the login page.
     */
    public void close() {
        switchView(ViewType.LOGIN_VIEW);
    }

    /**
     * The same as close(): back to the login page.
     */
    public void dismiss() {
        close();
    }

    /**
     * Closes the login dialog once the user is logged in.
     */
    protected void finishLogin() {
        if (closeHandler != null) {
            closeHandler.onClose();
        }
    }

    public void setCloseHandler(CloseHandler closeHandler) {
        this.closeHandler = closeHandler;
    }

    public void setViewSwitcher(ViewSwitcher viewSwitcher) {
        this.viewSwitcher = viewSwitcher;
    }

    public enum ViewType {
        LOGIN_VIEW,
        /** RegisterView2: phone / email and account register. */
        REGISTER_VIEW,
        /** RegisterView: one-key register. */
        ONE_KEY_REGISTER_VIEW,
        FORGOT_PWD_VIEW
    }

    public interface CloseHandler {
        void onClose();
    }

    public interface ViewSwitcher {
        void onSwitch(ViewType viewType);
    }
}
