/*
 * Passes a ListAdapter field only when it is non-null and isEmpty() reports false, so a missing or
 * itemless list fails validation.
 */
package com.evdelix.validators;

import android.widget.ListAdapter;

import eu.inmite.android.lib.validations.form.validators.BaseValidator;

import java.lang.annotation.Annotation;

public class TravelHoodsValidator extends BaseValidator<ListAdapter> {
    @Override
    public boolean validate(Annotation annotation, ListAdapter fieldValue) {
        return fieldValue != null && !fieldValue.isEmpty();
    }
}
