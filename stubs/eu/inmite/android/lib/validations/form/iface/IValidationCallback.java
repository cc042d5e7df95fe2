// Stand-in for IValidationCallback of the android form validation library
// (eu.inmite.android.lib.validations.form), which no registry serves.
package eu.inmite.android.lib.validations.form.iface;

import eu.inmite.android.lib.validations.form.FormValidator;

import java.util.List;

/**
 * Told the outcome of every validation run, passed or not.
 */
public interface IValidationCallback {
    /** failedValidations is in check order and empty when result is true. */
    void validationComplete(boolean result, List<FormValidator.ValidationFail> failedValidations);
}
