// Stand-in for the @Custom annotation of the android form validation library
// (eu.inmite.android.lib.validations.form), which no registry serves. Read by FormValidator.
package eu.inmite.android.lib.validations.form.annotations;

import eu.inmite.android.lib.validations.form.validators.BaseValidator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The annotated field view's value is checked by a new instance of the validator class in value.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Custom {
    Class<? extends BaseValidator<?>> value();

    /** String resource shown when the check fails. */
    int messageId();

    /** Lower orders are checked, and reported, first. */
    int order();
}
