/*
 * Stand-in for com.andreabaccega:android-form-edittext, which no registry here serves: one check of a
 * FormEditText's text, with the message the field shows when the check fails.
 */
package com.andreabaccega.formedittextvalidator;

import android.widget.EditText;

public abstract class Validator {

    private final String errorMessage;

    public Validator(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public abstract boolean isValid(EditText et);

    public String getErrorMessage() {
        return errorMessage;
    }
}
