package com.dalvoza.game980xsdk.sdk.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.IdRes;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * This class is used to create a multiple-exclusion scope for a set of radio
 * buttons. Checking one radio button that belongs to a radio group unchecks any
 * previously checked radio button within the same group.
 * <p>
 * Intially, all of the radio buttons are unchecked. While it is not possible to
 * uncheck a particular radio button, the radio group can be cleared to remove
 * the checked state.
 * <p>
 * The selection is identified by the unique id of the radio button.
 * <p>
 * See {@link RadioButton} for the definition of an individual radio button.
 */
@SuppressWarnings("unused")
public class XRadioGroup extends LinearLayout {

    // holds the checked id; the selection is empty by default
    private int checkedId = -1;
    // tracks children radio buttons checked state
    private CompoundButton.OnCheckedChangeListener checkedListener;
    // when true, checkedListener discards events
    private boolean ignoreCallback = false;
    /**
     * Told of every selection change. It may be null.
     */
    private CheckedChangeListener checkedChangeListener;
    /**
     * Always installed, so nested radio buttons get wired. A caller's hierarchy listener is stored
     * as its delegate.
     */
    private PassThroughHierarchyListener hierarchyListener;

    public XRadioGroup(Context context) {
        super(context);
        init();
    }

    public XRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public XRadioGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public XRadioGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        checkedListener = new CheckedStateTracker();
        hierarchyListener = new PassThroughHierarchyListener();
        // Uses the super call because the override below only stores a delegate and would not
        // install this listener.
        super.setOnHierarchyChangeListener(hierarchyListener);
    }

    /**
     * <p>
     * Register a callback to be invoked when the checked radio button changes
     * in this group.
     * </p>
     *
     * @param listener
     *            the callback to call on checked state change
     */
    public void setOnCheckedChangeListener(CheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    /**
     * Records the id and notifies. It notifies even when the id is unchanged, as onFinishInflate
     * relies on.
     */
    private void setCheckedId(@IdRes int id) {
        this.checkedId = id;
        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged(this, this.checkedId);
        }
    }

    /**
     * Runs before a child is attached. A checked RadioButton anywhere in the child's subtree
     * becomes the selection, and the previously selected button is unchecked with tracker
     * callbacks suppressed. When several are checked, the last one found depth-first is recorded.
     */
    private void setViewState(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            boolean checked = button.isChecked();
            if (checked) {
                ignoreCallback = true;
                if (checkedId != -1) {
                    setButtonChecked(checkedId, false);
                }
                ignoreCallback = false;
                if (button.getId() == View.NO_ID) {
                    button.setId(button.hashCode());
                }
                setCheckedId(button.getId());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setViewState(group.getChildAt(i));
            }
        }
    }

    /**
     * findViewById searches the whole subtree, so nested buttons are found. An unknown id or a
     * non-RadioButton view is ignored.
     */
    private void setButtonChecked(int id, boolean checked) {
        View view = findViewById(id);
        if (view != null && view instanceof RadioButton) {
            ((RadioButton) view).setChecked(checked);
        }
    }

    private class PassThroughHierarchyListener implements ViewGroup.OnHierarchyChangeListener {

        /**
         * The original hierarchy change listener.
         */
        private ViewGroup.OnHierarchyChangeListener delegate;

        /**
         * {@inheritDoc}
         */
        @Override
        public void onChildViewAdded(View parent, View child) {
            setListener(child);

            if (delegate != null) {
                delegate.onChildViewAdded(parent, child);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onChildViewRemoved(View parent, View child) {
            clearListeners(child);
            if (delegate != null) {
                delegate.onChildViewRemoved(parent, child);
            }
        }
    }

    /**
     * Only called for direct children of this group. The subtree that child already holds is wired
     * at that moment. A button without an id (-1) is given its hash code as id so the selection
     * can refer to it.
     */
    private void setListener(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;

            if (button.getId() == View.NO_ID) {
                button.setId(button.hashCode());
            }

            button.setOnCheckedChangeListener(checkedListener);
        } else if (view instanceof ViewGroup) {
            ViewGroup child = (ViewGroup) view;
            for (int i = 0; i < child.getChildCount(); i++) {
                setListener(child.getChildAt(i));
            }
        }
    }

    /**
     * Only detaches listeners. checkedId is left as is.
     */
    private void clearListeners(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            button.setOnCheckedChangeListener(null);
        } else if (view instanceof ViewGroup) {
            ViewGroup child = (ViewGroup) view;
            for (int i = 0; i < child.getChildCount(); i++) {
                clearListeners(child.getChildAt(i));
            }
        }
    }

    /**
     * <p>
     * Sets the selection to the radio button whose identifier is passed in
     * parameter. Using -1 as the selection identifier clears the selection;
     * such an operation is equivalent to the {@link #clearCheck()} method.
     * </p>
     * */
    public void check(@IdRes int id) {
        // don't even bother
        if (id != -1 && (id == checkedId)) {
            return;
        }

        // The buttons change with tracker callbacks suppressed, so the listener is told once.
        ignoreCallback = true;
        if (checkedId != -1) {
            setButtonChecked(checkedId, false);
        }

        // An id with no matching button in the subtree is still recorded as the selection.
        if (id != -1) {
            setButtonChecked(id, true);
        }
        ignoreCallback = false;

        setCheckedId(id);
    }

    /**
     * <p>
     * Clears the selection. When the selection is cleared, no radio button in
     * the group is selected and {@link #getCheckedRadioButtonId()} returns
     * -1.
     * </p>
     */
    public void clearCheck() {
        check(-1);
    }

    /**
     * <p>
     * Sets the listener that is told when children are added or removed.
     * </p>
     */
    @Override
    public void setOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener listener) {
        // the user listener is delegated to our pass-through listener
        hierarchyListener.delegate = listener;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onFinishInflate() {
        // No XML attribute is read here. checkedId is not -1 only if addView met an already
        // checked button during inflation. That button is checked again without tracker callbacks,
        // and then the listener is notified.
        super.onFinishInflate();

        // checks the appropriate radio button as requested in the XML file
        if (checkedId != -1) {
            ignoreCallback = true;
            setButtonChecked(checkedId, true);
            ignoreCallback = false;
            setCheckedId(checkedId);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // setViewState runs before super.addView. At that point the hierarchy listener has not yet
        // wired the child, so the child raises no tracker callbacks.
        setViewState(child);
        super.addView(child, index, params);
    }

    /**
     * <p>
     * Returns the identifier of the selected radio button in this group. Upon
     * empty selection, the returned value is -1.
     * </p>
     *
     * @return the unique id of the selected radio button in this group
     * @see #check(int)
     * @see #clearCheck()
     */
    @IdRes
    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Other parameter types are replaced through generateLayoutParams when a child is added.
        return p instanceof RadioGroupLayoutParams;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
        return new RadioGroupLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public RadioGroupLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new RadioGroupLayoutParams(getContext(), attrs);
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return XRadioGroup.class.getName();
    }

    /**
     * <p>
     * This set of layout parameters defaults the width and the height of the
     * children to {@link #WRAP_CONTENT} when they are not specified in the XML
     * file. Otherwise, this class ued the value read from the XML file.
     * </p>
     */
    public static class RadioGroupLayoutParams extends LinearLayout.LayoutParams {
        public RadioGroupLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public RadioGroupLayoutParams(int w, int h) {
            super(w, h);
        }

        public RadioGroupLayoutParams(int w, int h, float initWeight) {
            super(w, h, initWeight);
        }

        public RadioGroupLayoutParams(ViewGroup.LayoutParams p) {
            super(p);
        }

        public RadioGroupLayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        /**
         * <p>
         * Fixes the child's width to {@link #WRAP_CONTENT} and the child's
         * height to {@link #WRAP_CONTENT} when not specified in the XML file.
         * </p>
         *
         * @param a
         *            the styled attributes set
         * @param widthAttr
         *            the width attribute to fetch
         * @param heightAttr
         *            the height attribute to fetch
         */
        @Override
        protected void setBaseAttributes(TypedArray a, int widthAttr, int heightAttr) {

            // The base class throws when layout_width or layout_height is missing. Here a missing
            // value becomes WRAP_CONTENT instead.
            if (a.hasValue(widthAttr)) {
                width = a.getLayoutDimension(widthAttr, "layout_width");
            } else {
                width = WRAP_CONTENT;
            }

            if (a.hasValue(heightAttr)) {
                height = a.getLayoutDimension(heightAttr, "layout_height");
            } else {
                height = WRAP_CONTENT;
            }
        }
    }


    /**
     * <p>
     * Interface definition for a callback to be invoked when the checked radio
     * button changed in this group.
     * </p>
     */
    public interface CheckedChangeListener {
        /**
         * <p>
         * Called when the checked radio button has changed. When the selection
         * is cleared, checkedId is -1.
         * </p>
         *
         * @param group
         *            the group in which the checked radio button has changed
         * @param checkedId
         *            the unique identifier of the newly checked radio button
         */
        public void onCheckedChanged(XRadioGroup group, @IdRes int checkedId);
    }

    /**
     * isChecked is not consulted. Any state change reported by a tracked button records that
     * button's id as the selection.
     */
    private class CheckedStateTracker implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // prevents from infinite recursion
            if (ignoreCallback) {
                return;
            }

            // Unchecking the previous button fires this listener again. The flag makes that nested
            // call return early.
            ignoreCallback = true;
            if (checkedId != -1) {
                setButtonChecked(checkedId, false);
            }
            ignoreCallback = false;

            int id = buttonView.getId();
            setCheckedId(id);
        }
    }
}
