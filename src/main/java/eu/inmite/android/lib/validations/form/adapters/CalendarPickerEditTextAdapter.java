/*
 * Lets form validation read a CalendarPickerEditText by returning its inner EditText's text as a
 * String, ignoring the annotation and view holder arguments.
 */
package eu.inmite.android.lib.validations.form.adapters;

import com.evdelix.ui.CalendarPickerEditText;

import eu.inmite.android.lib.validations.form.iface.IFieldAdapter;

import java.lang.annotation.Annotation;

/**
 * adapter for the CalendarPickerEditText
 */
public class CalendarPickerEditTextAdapter implements IFieldAdapter<CalendarPickerEditText, String> {

    @Override
    public String getFieldValue(Annotation annotation, Object viewHolder, CalendarPickerEditText fieldView) {
        return fieldView.getEditText().getText().toString();
    }


}
