// Stand-in for the @NotEmpty annotation of the android form validation library
// (eu.inmite.android.lib.validations.form), which no registry serves. Read by FormValidator.
package eu.inmite.android.lib.validations.form.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The annotated field view must hold a value: non-blank text, or whatever a registered validator
 * accepts for the value's type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NotEmpty {
    /** String resource shown when the check fails. */
    int messageId();

    /** Lower orders are checked, and reported, first. */
    int order();
}
