/*
 * Queries the device contacts provider for email rows, and for phone rows that match one number,
 * and hands raw cursors back to the caller. Both methods share a ContextWrapper that is cached in
 * a static field on first use. Both keep only contacts in visible groups and sort them by display
 * name.
 */
package com.evdelix.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

public class ContactsUtils {
	/**
	 * Created from the first context passed in and reused after that, so later context arguments
	 * are ignored.
	 */
	public static ContextWrapper contactRes;
	/**
	 * Columns returned for each email row: contact id, display name and the address.
	 */
	public static final String[] PROJECTION_EMAIL = {Email.CONTACT_ID,
        Email.DISPLAY_NAME,
        Email.DATA1
    };
	
	public static final String[] PROJECTION_PHONE = {Phone.CONTACT_ID,
        Phone.DISPLAY_NAME,
        Phone.NUMBER
    };

	public static Cursor getInternalEmailContacts(Context context){

        final String[] PROJECTION = PROJECTION_EMAIL;

        // The visible-group flag is compared with the literal '1', so contacts outside visible
        // groups are left out.
        String SELECTION = Email.IN_VISIBLE_GROUP + " = '" + ("1") + "'";
        
        String[] SELECTION_ARGUMENTS = null;

        
        String SORT_ORDER =  Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

        
        if (contactRes == null)
        {
        	contactRes = new ContextWrapper(context);
        }
        
        // The caller owns the returned cursor and must close it. ContentResolver.query can also
        // return null.
        return contactRes.getContentResolver().query(
				Email.CONTENT_URI, PROJECTION, SELECTION,
				SELECTION_ARGUMENTS, SORT_ORDER);

	}
	
	public static Cursor getInternalPhoneContacts(Context context, String phone){

        final String[] PROJECTION = PROJECTION_PHONE;

        // The number is bound through the ? placeholder and must match the stored text exactly, so
        // "+1 555 0100" does not match a row stored as "5550100".
        String SELECTION = Phone.IN_VISIBLE_GROUP + " = '" + ("1") + "'" +
        		" AND " + Phone.NUMBER + " = ?";

        
        String[] SELECTION_ARGUMENTS = new String[] {phone};

        
        String SORT_ORDER =  Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

        
        if (contactRes == null)
        {
        	contactRes = new ContextWrapper(context);
        }

        return contactRes.getContentResolver().query(
				Phone.CONTENT_URI, PROJECTION, SELECTION,
				SELECTION_ARGUMENTS, SORT_ORDER);

	}

}
