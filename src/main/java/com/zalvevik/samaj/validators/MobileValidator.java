/*
 * Form validator that passes a field only when its text is exactly ten characters long.
 */
package com.zalvevik.samaj.validators;

import android.widget.EditText;

import com.andreabaccega.formedittextvalidator.Validator;

public class MobileValidator extends Validator {

    public MobileValidator() {
        super("Enter 10 digit mobile number");
    }

    @Override
    public boolean isValid(EditText et) {
        // Only the length is checked: 9 or 11 characters fail, and any 10 pass.
        return et.getText().length() == 10;
    }
}
