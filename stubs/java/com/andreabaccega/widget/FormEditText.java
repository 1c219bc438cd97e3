/*
 * Stand-in for com.andreabaccega:android-form-edittext, which no registry here serves: an EditText
 * that checks its text on testValidity() and shows the first failure with setError. In XML (res-auto
 * namespace, declared in stubs/res/values/attrs.xml): testType (nocheck, alpha, alphaNumeric,
 * numeric, email, phone), emptyAllowed (false unless set: an empty field fails), testErrorString
 * and emptyErrorString for the messages. More checks come in with addValidator and run after the
 * testType's.
 */
package com.andreabaccega.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.util.Patterns;
import android.widget.EditText;

import com.andreabaccega.formedittextvalidator.Validator;
import com.zalvevik.samaj.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class FormEditText extends AppCompatEditText {

    private final List<Validator> validators = new ArrayList<>();
    private boolean emptyAllowed;
    private String emptyErrorString = "This field cannot be empty";

    public FormEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FormEditText);
        try {
            emptyAllowed = a.getBoolean(R.styleable.FormEditText_emptyAllowed, false);
            if (a.getString(R.styleable.FormEditText_emptyErrorString) != null) {
                emptyErrorString = a.getString(R.styleable.FormEditText_emptyErrorString);
            }
            String testError = a.getString(R.styleable.FormEditText_testErrorString);
            switch (a.getInt(R.styleable.FormEditText_testType, 0)) {
                case 1:
                    addValidator(new PatternValidator(testError != null ? testError : "Only letters allowed",
                            Pattern.compile("[\\p{L}\\s]*")));
                    break;
                case 2:
                    addValidator(new PatternValidator(testError != null ? testError : "Only letters and digits allowed",
                            Pattern.compile("[\\p{L}\\p{N}\\s]*")));
                    break;
                case 3:
                    addValidator(new PatternValidator(testError != null ? testError : "Only digits allowed",
                            Pattern.compile("\\d*")));
                    break;
                case 4:
                    addValidator(new PatternValidator(testError != null ? testError : "Invalid email address",
                            Patterns.EMAIL_ADDRESS));
                    break;
                case 5:
                    addValidator(new PatternValidator(testError != null ? testError : "Invalid phone number",
                            Patterns.PHONE));
                    break;
            }
        } finally {
            a.recycle();
        }
    }

    public void addValidator(Validator validator) {
        validators.add(validator);
    }

    /**
     * Runs the checks in order and stops at the first that fails, whose message the field then
     * shows; a pass clears the message. An empty field passes only when emptyAllowed is set.
     */
    public boolean testValidity() {
        if (getText() == null || getText().length() == 0) {
            if (emptyAllowed) {
                setError(null);
                return true;
            }
            setError(emptyErrorString);
            return false;
        }
        for (Validator validator : validators) {
            if (!validator.isValid(this)) {
                setError(validator.getErrorMessage());
                return false;
            }
        }
        setError(null);
        return true;
    }

    /** The check of a testType: the whole text matches a pattern. */
    private static class PatternValidator extends Validator {
        private final Pattern pattern;

        PatternValidator(String errorMessage, Pattern pattern) {
            super(errorMessage);
            this.pattern = pattern;
        }

        @Override
        public boolean isValid(EditText et) {
            return pattern.matcher(et.getText()).matches();
        }
    }
}
