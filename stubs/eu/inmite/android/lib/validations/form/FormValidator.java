// Stand-in for FormValidator of the android form validation library
// (eu.inmite.android.lib.validations.form), which no registry serves. Written from this app's
// callers: annotated field views of a fragment are read through view adapters and checked by
// validators, both kept in the static registries below.
package eu.inmite.android.lib.validations.form;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import eu.inmite.android.lib.validations.form.annotations.Custom;
import eu.inmite.android.lib.validations.form.annotations.NotEmpty;
import eu.inmite.android.lib.validations.form.annotations.RegExp;
import eu.inmite.android.lib.validations.form.iface.IFieldAdapter;
import eu.inmite.android.lib.validations.form.iface.IValidationCallback;
import eu.inmite.android.lib.validations.form.validators.BaseValidator;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Checks the View fields of an object that carry a registered annotation (@NotEmpty, @RegExp)
 * or @Custom, in ascending order. A field holding null is skipped; a field whose adapter gives
 * null fails.
 */
public final class FormValidator {

    /** One failed check: the field's view and its message (null when messageId is 0). */
    public static class ValidationFail {
        public final View view;
        public final String message;

        ValidationFail(View view, String message) {
            this.view = view;
            this.message = message;
        }
    }

    /** View class -> adapter reading that view's value; looked up along the view's superclasses. */
    private static final Map<Class<?>, IFieldAdapter<?, ?>> sViewAdapters = new HashMap<Class<?>, IFieldAdapter<?, ?>>();
    /** Annotation -> validators; the latest registered one taking the value's type wins. */
    private static final Map<Class<? extends Annotation>, List<BaseValidator<?>>> sValidators =
            new HashMap<Class<? extends Annotation>, List<BaseValidator<?>>>();

    static {
        sViewAdapters.put(TextView.class, new IFieldAdapter<TextView, String>() {
            @Override
            public String getFieldValue(Annotation annotation, Object viewHolder, TextView fieldView) {
                return fieldView.getText().toString();
            }
        });
        addValidator(NotEmpty.class, new BaseValidator<CharSequence>() {
            @Override
            public boolean validate(Annotation annotation, CharSequence fieldValue) {
                return fieldValue.toString().trim().length() > 0;
            }
        });
        addValidator(RegExp.class, new BaseValidator<CharSequence>() {
            @Override
            public boolean validate(Annotation annotation, CharSequence fieldValue) {
                return Pattern.matches(((RegExp) annotation).value(), fieldValue);
            }
        });
    }

    private FormValidator() {
    }

    /** Field views of viewClass (or a subclass without its own adapter) are read by a new adapterClass. */
    public static void registerViewAdapter(Class<? extends View> viewClass,
            Class<? extends IFieldAdapter<? extends View, ?>> adapterClass) {
        sViewAdapters.put(viewClass, newInstance(adapterClass));
    }

    /** Values of the validator's type under the annotation are checked by a new validatorClass. */
    public static void registerValidator(Class<? extends Annotation> annotation,
            Class<? extends BaseValidator<?>> validatorClass) {
        addValidator(annotation, newInstance(validatorClass));
    }

    /** Checks every annotated field of target, tells callback (if any) and returns the outcome. */
    public static boolean validate(Object target, IValidationCallback callback) {
        return check(target, null, callback);
    }

    /**
     * Checks fieldView again whenever the text of an EditText in it changes, against its
     * annotation on the fragment (or activity) of formContainer that holds it in a field.
     */
    public static void startLiveValidation(final View fieldView, final View formContainer,
            final IValidationCallback callback) {
        List<EditText> texts = new ArrayList<EditText>();
        collectEditTexts(fieldView, texts);
        for (final EditText text : texts) {
            text.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    Object holder = findHolder(formContainer.getContext(), fieldView);
                    if (holder != null) {
                        text.setError(null);
                        check(holder, fieldView, callback);
                    }
                }
            });
        }
    }

    private static boolean check(Object target, View only, IValidationCallback callback) {
        List<ValidationFail> fails = new ArrayList<ValidationFail>();
        for (Rule rule : rules(target.getClass())) {
            View view = rule.viewOf(target);
            if (view == null || (only != null && view != only)) {
                continue;
            }
            if (!passes(rule.annotation, valueOf(rule.annotation, target, view))) {
                int messageId = intMember(rule.annotation, "messageId");
                fails.add(new ValidationFail(view, messageId == 0 ? null : view.getContext().getString(messageId)));
            }
        }
        boolean result = fails.isEmpty();
        if (callback != null) {
            callback.validationComplete(result, fails);
        }
        return result;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object valueOf(Annotation annotation, Object target, View view) {
        for (Class<?> c = view.getClass(); c != null; c = c.getSuperclass()) {
            IFieldAdapter adapter = sViewAdapters.get(c);
            if (adapter != null) {
                return adapter.getFieldValue(annotation, target, view);
            }
        }
        throw new IllegalStateException("No field adapter registered for " + view.getClass().getName());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static boolean passes(Annotation annotation, Object value) {
        if (value == null) {
            return false;
        }
        List<BaseValidator<?>> validators = annotation instanceof Custom
                ? Collections.<BaseValidator<?>>singletonList(newInstance(((Custom) annotation).value()))
                : sValidators.get(annotation.annotationType());
        for (int i = validators.size() - 1; i >= 0; i--) {
            BaseValidator validator = validators.get(i);
            if (valueType(validator).isInstance(value)) {
                return validator.validate(annotation, value);
            }
        }
        throw new IllegalStateException("No validator for @" + annotation.annotationType().getSimpleName()
                + " on " + value.getClass().getName());
    }

    /** The T of the validator's BaseValidator&lt;T&gt; superclass, Object if not a plain class. */
    private static Class<?> valueType(BaseValidator<?> validator) {
        for (Class<?> c = validator.getClass(); c != BaseValidator.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == BaseValidator.class) {
                Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
                return arg instanceof Class ? (Class<?>) arg : Object.class;
            }
        }
        return Object.class;
    }

    private static void addValidator(Class<? extends Annotation> annotation, BaseValidator<?> validator) {
        List<BaseValidator<?>> validators = sValidators.get(annotation);
        if (validators == null) {
            validators = new ArrayList<BaseValidator<?>>();
            sValidators.put(annotation, validators);
        }
        validators.add(validator);
    }

    /** The annotated View fields of type and its app superclasses, sorted by order. */
    private static List<Rule> rules(Class<?> type) {
        List<Rule> rules = new ArrayList<Rule>();
        for (Class<?> c = type; c != null && !c.getName().startsWith("android.") && !c.getName().startsWith("java.");
                c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!View.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                for (Annotation annotation : field.getAnnotations()) {
                    if (annotation instanceof Custom || sValidators.containsKey(annotation.annotationType())) {
                        field.setAccessible(true);
                        rules.add(new Rule(field, annotation));
                    }
                }
            }
        }
        Collections.sort(rules, new Comparator<Rule>() {
            @Override
            public int compare(Rule a, Rule b) {
                return a.order < b.order ? -1 : (a.order == b.order ? 0 : 1);
            }
        });
        return rules;
    }

    /** The fragment of the activity behind context, or the activity, with a field holding fieldView. */
    private static Object findHolder(Context context, View fieldView) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        List<Object> candidates = new ArrayList<Object>();
        if (context instanceof FragmentActivity) {
            List<Fragment> fragments = ((FragmentActivity) context).getSupportFragmentManager().getFragments();
            if (fragments != null) {
                candidates.addAll(fragments);
            }
        }
        candidates.add(context);
        for (Object candidate : candidates) {
            if (candidate == null) {
                continue;
            }
            for (Rule rule : rules(candidate.getClass())) {
                if (rule.viewOf(candidate) == fieldView) {
                    return candidate;
                }
            }
        }
        return null;
    }

    private static void collectEditTexts(View view, List<EditText> out) {
        if (view instanceof EditText) {
            out.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectEditTexts(group.getChildAt(i), out);
            }
        }
    }

    private static int intMember(Annotation annotation, String name) {
        try {
            return (Integer) annotation.annotationType().getMethod(name).invoke(annotation);
        } catch (Exception e) {
            return 0;
        }
    }

    private static <T> T newInstance(Class<? extends T> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot create " + type.getName(), e);
        }
    }

    /** One annotation on one field. */
    private static final class Rule {
        final Field field;
        final Annotation annotation;
        final int order;

        Rule(Field field, Annotation annotation) {
            this.field = field;
            this.annotation = annotation;
            this.order = intMember(annotation, "order");
        }

        View viewOf(Object target) {
            try {
                return (View) field.get(target);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
