/*
 * A token input whose tokens are LangItem objects, each drawn from the contact_token layout with
 * the item's name. Text typed without a matching suggestion still becomes a LangItem.
 */
package com.evdelix.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdelix.R;
import com.evdelix.db.LangItem;
import com.tokenautocomplete.TokenCompleteTextView;

public class LanguagesCompletionView extends TokenCompleteTextView {

    public LanguagesCompletionView(Context context) {
        super(context);
    }

    public LanguagesCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LanguagesCompletionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View getViewForObject(Object object) {

        // The token object must be a LangItem; any other type throws ClassCastException.
        LangItem langItem = (LangItem) object;

        LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated against the parent for layout params but not attached to it, and the root of
        // contact_token must be a LinearLayout for this cast.
        LinearLayout view = (LinearLayout) l.inflate(R.layout.contact_token, (ViewGroup) getParent(), false);
        ((TextView) view.findViewById(R.id.name)).setText(langItem.name);

        return view;
    }

    @Override
    protected Object defaultObject(String completionText) {

        // Typed text without a matching suggestion becomes a LangItem with value and name set
        // to that text, so the token shows what was typed.
        LangItem item = new LangItem();
        item.value = completionText;
        item.name = completionText;
        return item;
    }
}
