/*
 * Runs once per process, before any screen. It creates the analytics tracker from the tracking id
 * resource and teaches the form validator to read the app's calendar fields, date picker fields
 * and list views. Screens use the static tracker directly, so it is null in any code that runs
 * before onCreate.
 */
package com.evdelix;

import android.app.Application;
import android.widget.ListView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.evdelix.ui.CalendarPickerEditText;
import com.evdelix.ui.DatePickerEditText;

import eu.inmite.android.lib.validations.form.FormValidator;
import eu.inmite.android.lib.validations.form.adapters.CalendarPickerEditTextAdapter;
import eu.inmite.android.lib.validations.form.adapters.DatePickerEditTextAdapter;
import eu.inmite.android.lib.validations.form.adapters.ListViewAdapter;

/**
 * App-wide start-up: the analytics tracker the screens report to, and the form validator's
 * adapters for the app's own field views.
 */
public class NextToApplication extends Application {

    /** Set in onCreate, before any screen exists. */
    public static Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Keeping the tracker static lets every screen share this one.
        tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId));

        // Validated fields of these view types are read through the adapters below.
        FormValidator.registerViewAdapter(CalendarPickerEditText.class, CalendarPickerEditTextAdapter.class);
        FormValidator.registerViewAdapter(DatePickerEditText.class, DatePickerEditTextAdapter.class);
        FormValidator.registerViewAdapter(ListView.class, ListViewAdapter.class);
    }
}
