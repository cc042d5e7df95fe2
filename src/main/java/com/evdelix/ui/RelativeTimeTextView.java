/*
 * Subclass with only the two-argument constructor, so it can be inflated from XML but has no
 * code-only constructor.
 */
package com.evdelix.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's name for android-ago's RelativeTimeTextView, which shows setReferenceTime's moment as
 * "5 minutes ago" and keeps the text current.
 */
public class RelativeTimeTextView extends com.github.curioustechizen.ago.RelativeTimeTextView {

    public RelativeTimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
