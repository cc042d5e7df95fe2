// Stand-in for SimpleErrorPopupCallback of the android form validation library
// (eu.inmite.android.lib.validations.form), which no registry serves.
package eu.inmite.android.lib.validations.form.callback;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import eu.inmite.android.lib.validations.form.FormValidator;
import eu.inmite.android.lib.validations.form.iface.IValidationCallback;

import java.util.List;

/**
 * Shows the first failure's message: as the error of the field when it is a text view, otherwise
 * on the first EditText inside it and in a Toast.
 */
public class SimpleErrorPopupCallback implements IValidationCallback {
    private final Context mContext;

    public SimpleErrorPopupCallback(Context context) {
        mContext = context;
    }

    @Override
    public void validationComplete(boolean result, List<FormValidator.ValidationFail> failedValidations) {
        if (result || failedValidations.isEmpty()) {
            return;
        }
        FormValidator.ValidationFail fail = failedValidations.get(0);
        if (fail.view instanceof TextView) {
            ((TextView) fail.view).setError(fail.message);
            fail.view.requestFocus();
            return;
        }
        EditText text = firstEditText(fail.view);
        if (text != null) {
            text.setError(fail.message);
        }
        if (fail.message != null) {
            Toast.makeText(mContext, fail.message, Toast.LENGTH_SHORT).show();
        }
    }

    private static EditText firstEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = firstEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
