// Stand-in for BaseValidator of the android form validation library
// (eu.inmite.android.lib.validations.form), which no registry serves.
package eu.inmite.android.lib.validations.form.validators;

import java.lang.annotation.Annotation;

/**
 * Checks a field value of type T for one annotation. FormValidator hands a validator only values
 * that are instances of the T its subclass names (e.g. BaseValidator&lt;ListAdapter&gt;).
 */
public abstract class BaseValidator<T> {
    public abstract boolean validate(Annotation annotation, T fieldValue);
}
