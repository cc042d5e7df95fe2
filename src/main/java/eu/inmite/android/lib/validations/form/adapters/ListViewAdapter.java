/*
 * Hands a ListView's adapter, which may be null, to validation as the field value, so a validator
 * typed on ListAdapter can check its contents.
 */
package eu.inmite.android.lib.validations.form.adapters;

import android.widget.ListView;

import eu.inmite.android.lib.validations.form.iface.IFieldAdapter;

import java.lang.annotation.Annotation;

/**
 * adapter for list views, returns the list's adapter
 */
public class ListViewAdapter implements IFieldAdapter<ListView, Object> {

	@Override
	public Object getFieldValue(Annotation annotation, Object viewHolder, ListView fieldView) {
		return fieldView.getAdapter();
	}


}
