/*
 * Tests that XRadioGroup keeps one radio checked even when its radios sit in nested LinearLayout
 * rows rather than as direct children. The group also tells its listener every new checked id, and
 * -1 when cleared. Each helper row holds two radios with consecutive ids. The listener appends
 * each id to told, so the tests check both the order and the number of notifications.
 */
package com.dalvoza.game980xsdk.sdk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** One radio checked across the nested rows of an XRadioGroup. */
@RunWith(RobolectricTestRunner.class)
public class XRadioGroupTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Checked ids in the order the group reported them.
     */
    private final List<Integer> told = new ArrayList<Integer>();

    /** A row of two radios with ids first and first + 1. */
    private LinearLayout row(int first, boolean checkFirst) {
        LinearLayout row = new LinearLayout(context);
        for (int id = first; id < first + 2; id++) {
            RadioButton radio = new RadioButton(context);
            radio.setId(id);
            row.addView(radio);
        }
        ((RadioButton) row.getChildAt(0)).setChecked(checkFirst);
        return row;
    }

    private XRadioGroup group() {
        XRadioGroup group = new XRadioGroup(context);
        group.setOnCheckedChangeListener(new XRadioGroup.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(XRadioGroup group, int checkedId) {
                told.add(checkedId);
            }
        });
        return group;
    }

    private static boolean checked(XRadioGroup group, int id) {
        // findViewById searches the nested rows, so any radio's id can be used here.
        return ((RadioButton) group.findViewById(id)).isChecked();
    }

    @Test
    public void oneRadioStaysCheckedAcrossNestedRows() {
        XRadioGroup group = group();
        group.addView(row(100, false));
        group.addView(row(200, false));

        // Clicking 201 unchecks 100 in the other row, and each click tells the listener once.
        group.findViewById(100).performClick();
        group.findViewById(201).performClick();
        assertFalse(checked(group, 100));
        assertTrue(checked(group, 201));
        assertEquals(201, group.getCheckedRadioButtonId());
        assertEquals(Arrays.asList(100, 201), told);

        // A check from code also notifies the listener and unchecks the radio in the other row.
        group.check(101);
        assertTrue(checked(group, 101));
        assertFalse(checked(group, 201));
        assertEquals(101, group.getCheckedRadioButtonId());
        assertEquals(Arrays.asList(100, 201, 101), told);

        // Clearing unchecks everything and reports -1 both as the checked id and to the listener.
        group.clearCheck();
        assertFalse(checked(group, 101));
        assertEquals(-1, group.getCheckedRadioButtonId());
        assertEquals(Arrays.asList(100, 201, 101, -1), told);
    }

    @Test
    public void aRowAddedCheckedTakesTheSelectionAndARemovedRowLeavesTheGroup() {
        XRadioGroup group = group();
        // Adding a row whose first radio is already checked takes the selection: 200 wins over
        // 100, and each add notifies the listener.
        group.addView(row(100, true));
        LinearLayout later = row(200, true);
        group.addView(later);
        assertFalse(checked(group, 100));
        assertEquals(200, group.getCheckedRadioButtonId());

        // A removed row is no longer watched, so clicking its radio changes neither the group's id
        // nor the notifications.
        group.removeView(later);
        later.getChildAt(1).performClick();
        assertEquals(200, group.getCheckedRadioButtonId());
        assertEquals(Arrays.asList(100, 200), told);

        // A checked radio without an id takes the selection under the id the group gives it.
        RadioButton noId = new RadioButton(context);
        noId.setChecked(true);
        group.addView(noId);
        assertEquals(noId.getId(), group.getCheckedRadioButtonId());
        group.check(101);
        assertFalse(noId.isChecked());
    }
}
