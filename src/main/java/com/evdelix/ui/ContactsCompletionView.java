/*
 * Token-entry text field whose chips are friends: each chosen object is drawn by inflating the
 * contact_token layout with the capitalized full name. Text the user types without picking a
 * suggestion becomes a new friend item that carries that text as its first name. The constructors
 * only forward to the base widget.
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
import com.evdelix.db.FriendItem;
import com.evdelix.utils.UiUtils;
import com.tokenautocomplete.TokenCompleteTextView;

public class ContactsCompletionView extends TokenCompleteTextView {

    public ContactsCompletionView(Context context) {
        super(context);
    }

    public ContactsCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactsCompletionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View getViewForObject(Object object) {
        // Assumes every token is a FriendItem; any other object throws a ClassCastException.
        FriendItem p = (FriendItem) object;

        LayoutInflater l = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout view = (LinearLayout)l.inflate(R.layout.contact_token, (ViewGroup)getParent(), false);
        ((TextView)view.findViewById(R.id.name)).setText(UiUtils.capitalizeFirstLetter(p.fname) + " " + UiUtils.capitalizeFirstLetter(p.lname));

        return view;
    }

    @Override
    protected Object defaultObject(String completionText) {
    	FriendItem item = new FriendItem();
    	// The typed text is used unchanged as the first name, with an empty last name.
    	item.fname = completionText;
    	item.lname = "";
        return item;
    }
}
