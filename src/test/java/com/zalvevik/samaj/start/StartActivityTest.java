package com.zalvevik.samaj.start;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.zalvevik.samaj.AppTestBase;
import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.main_activity.MainActivity;
import com.zalvevik.samaj.activities.samaj_list_activity.SamajListActivity;
import com.zalvevik.samaj.activities.start_activity.StartActivity;
import com.zalvevik.samaj.server.Db;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartActivityTest extends AppTestBase {

    @Test
    public void loginRefusesBadInputAndSignsInAsTheServersUser() {
        user("Ravi", "9000000001");
        JsonObject asha = user("Asha", "9876543210");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        EditText mobile = start.findViewById(R.id.mobile), otp = start.findViewById(R.id.otp);

        mobile.setText("987654321");
        start.findViewById(R.id.send_otp).performClick();
        assertEquals("Enter 10 digit mobile number", String.valueOf(mobile.getError()));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(otp.isShown());
        assertEquals("", Db.s(asha, "otp"));

        mobile.setText("9876543210");
        start.findViewById(R.id.send_otp).performClick();
        waitUntil(otp::isShown);
        String code = Db.s(asha, "otp");
        otp.setText(code.equals("1234") ? "4321" : "1234");
        start.findViewById(R.id.login).performClick();
        assertEquals("Wrong OTP. Click mobile & resend", String.valueOf(otp.getError()));
        assertNull(Prefs.get().getUid());
        assertNull(shadowOf(start).getNextStartedActivity());

        otp.setText(code);
        start.findViewById(R.id.login).performClick();
        assertEquals(Db.s(asha, "uid"), Prefs.get().getUid());
        assertEquals(SamajListActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void signedInUserInASamajGoesStraightToMain() {
        signIn(user("Asha", "9876543210"), samaj("Surat Samaj"));
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
    }
}
