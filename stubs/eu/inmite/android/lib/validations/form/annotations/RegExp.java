// Stand-in for the @RegExp annotation of the android form validation library
// (eu.inmite.android.lib.validations.form), which no registry serves. Read by FormValidator.
package eu.inmite.android.lib.validations.form.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The annotated field view's whole text must match the pattern in value.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface RegExp {
    String value();

    /** String resource shown when the check fails. */
    int messageId();

    /** Lower orders are checked, and reported, first. */
    int order();
}
