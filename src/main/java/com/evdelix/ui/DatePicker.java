/*
 * Wraps the platform date picker in a FrameLayout, so layouts can place it by this class's name;
 * dates pass in and out unchanged.
 */
package com.evdelix.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Date input of the date picker dialog and popup: the platform DatePicker, built in code. Months
 * are 0-11, as in Calendar.
 */
public class DatePicker extends FrameLayout {

    private android.widget.DatePicker picker;

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        picker = new android.widget.DatePicker(context);
        addView(picker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void initDate(int year, int month, int day) {
        // Example: initDate(y, 0, 31) selects 31 January of year y.
        picker.updateDate(year, month, day);
    }

    public int getYear() {
        return picker.getYear();
    }

    public int getMonth() {
        return picker.getMonth();
    }

    public int getDayOfMonth() {
        return picker.getDayOfMonth();
    }
}
