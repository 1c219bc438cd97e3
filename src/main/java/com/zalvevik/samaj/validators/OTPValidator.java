/*
 * Form validator that passes when the typed number equals the static otp_code, which must be set
 * before validation.
 */
package com.zalvevik.samaj.validators;

import android.widget.EditText;

import com.andreabaccega.formedittextvalidator.Validator;

public class OTPValidator extends Validator {

    /**
     * Shared by all instances; it stays 0 until assigned.
     */
    public static int otp_code;

    public OTPValidator() {
        super("Wrong OTP. Click mobile & resend");
    }

    @Override
    public boolean isValid(EditText et) {
        // Empty or non-numeric text makes parseInt throw rather than return false; "0123" parses
        // to 123.
        return Integer.parseInt(et.getText().toString()) == otp_code;
    }

}
