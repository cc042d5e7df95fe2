/*
 * Lets form validation read a DatePickerEditText by returning the text of its date EditText as a
 * String; the annotation and view holder arguments go unused.
 */
package eu.inmite.android.lib.validations.form.adapters;

import com.evdelix.ui.DatePickerEditText;

import eu.inmite.android.lib.validations.form.iface.IFieldAdapter;

import java.lang.annotation.Annotation;

/**
 * adapter for the DatePickerEditText
 */
public class DatePickerEditTextAdapter implements IFieldAdapter<DatePickerEditText, String> {

    @Override
    public String getFieldValue(Annotation annotation, Object viewHolder, DatePickerEditText fieldView) {
        return fieldView.getDateEditText().getText().toString();
    }


}
