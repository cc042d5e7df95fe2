// Stand-in for IFieldAdapter of the android form validation library
// (eu.inmite.android.lib.validations.form), which no registry serves.
package eu.inmite.android.lib.validations.form.iface;

import android.view.View;

import java.lang.annotation.Annotation;

/**
 * Reads the value of one kind of field view, for the validators. Registered per view class with
 * FormValidator.registerViewAdapter.
 */
public interface IFieldAdapter<V extends View, T> {
    T getFieldValue(Annotation annotation, Object viewHolder, V fieldView);
}
