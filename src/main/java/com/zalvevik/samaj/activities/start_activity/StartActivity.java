/*
 * Picks the first screen and, for a new user, runs the mobile number and OTP sign-in. With a uid
 * already saved it forwards at once: to MainActivity when the user is logged in and has a samaj
 * id, otherwise to SamajListActivity to choose one. Otherwise requestOtp sends the validated
 * mobile number to the server, keeps the reply's uid, stores the reply's otp in
 * OTPValidator.otp_code and reveals the otp field and login button. Login then saves that uid and
 * moves on to SamajListActivity.
 */
package com.zalvevik.samaj.activities.start_activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.andreabaccega.widget.FormEditText;
import com.android.volley.VolleyError;
import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.main_activity.MainActivity;
import com.zalvevik.samaj.activities.samaj_list_activity.SamajListActivity;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.validators.MobileValidator;
import com.zalvevik.samaj.validators.OTPValidator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher. A signed-in user goes straight on; otherwise the mobile number gets an OTP from
 * the server, and the right OTP signs in as the uid the server gave.
 */
public class StartActivity extends AppCompatActivity {
    FormEditText mobile, otp;
    Button sendOtp, login;
    /**
     * Set only by a successful OTP reply; the login button that saves it stays hidden until then.
     */
    String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String savedUid = Prefs.get().getUid();
        // finish and return come before setContentView, so a returning user never sees this layout
        // and can't go back to it.
        if (savedUid != null && savedUid.length() > 0) {
            String sid = Prefs.get().getSid();
            if (Prefs.get().getLoggedIn() && sid != null && sid.length() > 0)
                startActivity(new Intent(this, MainActivity.class));
            else
                startActivity(new Intent(this, SamajListActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_start);
        mobile = (FormEditText) findViewById(R.id.mobile);
        otp = (FormEditText) findViewById(R.id.otp);
        sendOtp = (Button) findViewById(R.id.send_otp);
        login = (Button) findViewById(R.id.login);
        mobile.addValidator(new MobileValidator());
        otp.addValidator(new OTPValidator());
        sendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mobile.testValidity())
                    requestOtp();
            }
        });
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the field refuses empty and non-digit text before OTPValidator parses it
                if (otp.testValidity()) {
                    Prefs.get().setUid(uid);
                    startActivity(new Intent(StartActivity.this, SamajListActivity.class));
                    finish();
                }
            }
        });
    }

    private void requestOtp() {
        // Disabled while a request is in flight so repeated taps don't send several; both
        // callbacks enable it again.
        sendOtp.setEnabled(false);
        // The mobile text goes into the query as typed; this runs only after MobileValidator has
        // accepted it.
        Constants.requestURL(this, "https://portal.example/community/api/login?mobile=" + mobile.getText(), new Constants.VolleyResponse() {
            @Override
            public void onResponse(String response) {
                sendOtp.setEnabled(true);
                try {
                    JSONObject jobj = new JSONObject(response);
                    // A reply without otp or uid throws here, so the otp field and login button
                    // stay hidden and the failure toast shows.
                    OTPValidator.otp_code = jobj.getInt("otp");
                    uid = jobj.getString("uid");
                    otp.setVisibility(View.VISIBLE);
                    login.setVisibility(View.VISIBLE);
                    otp.requestFocus();
                    Toast.makeText(StartActivity.this, R.string.otp_sent, Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(StartActivity.this, R.string.otp_failed, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(VolleyError error) {
                sendOtp.setEnabled(true);
                Toast.makeText(StartActivity.this, R.string.otp_failed, Toast.LENGTH_LONG).show();
            }
        });
    }
}
