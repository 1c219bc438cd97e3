/*
 * Drives the app's start screens under Robolectric against the test server's data, which the base
 * class seeds with users and samajs and the tests read back through Db.s. requestOtp and enterOtp
 * press the start screen's buttons in the order the screen needs: first send the OTP, then log in.
 * Each test then checks which activity is launched next and what Prefs holds. click helps the join
 * test step through the samaj list's fragments one card at a time.
 */
package com.zalvevik.samaj.start;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalvevik.samaj.AppTestBase;
import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.main_activity.MainActivity;
import com.zalvevik.samaj.activities.samaj_list_activity.SamajListActivity;
import com.zalvevik.samaj.activities.samaj_list_activity.SamajViewJoinFragment;
import com.zalvevik.samaj.activities.start_activity.StartActivity;
import com.zalvevik.samaj.server.Db;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start: login by mobile and OTP, then choosing and joining a samaj, up to MainActivity. */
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
        // Runs any queued main-thread work, so the hidden OTP field and the still-empty stored otp
        // show that no request went out for the nine-digit number.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(otp.isShown());
        assertEquals("", Db.s(asha, "otp"));

        requestOtp(start, "9876543210");
        String code = Db.s(asha, "otp");
        // Picks a code sure to differ from the real one: a real "1234" gets "4321", any other code
        // gets "1234".
        otp.setText(code.equals("1234") ? "4321" : "1234");
        start.findViewById(R.id.login).performClick();
        assertEquals("Wrong OTP. Click mobile & resend", String.valueOf(otp.getError()));
        assertNull(Prefs.get().getUid());
        // A refused login must leave no uid and start no activity.
        assertNull(shadowOf(start).getNextStartedActivity());

        Intent next = enterOtp(start, code);
        assertEquals(Db.s(asha, "uid"), Prefs.get().getUid());
        assertEquals(SamajListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void signedInUserInASamajGoesStraightToMain() {
        // A user already signed in with a samaj skips login entirely.
        signIn(user("Asha", "9876543210"), samaj("Surat Samaj"));
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void newUserLogsInPicksACategoryAndJoinsASamaj() {
        samaj("Surat Agarwal Samaj");
        JsonObject vapi = samaj("Vapi Agarwal Samaj");
        samaj("Surat Jain Samaj").addProperty("msid", 3);

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        requestOtp(start, "9123456780");
        // The user row appears only after the OTP request; its otp field supplies the code to
        // type.
        JsonObject me = server.db.table("users", "uid").first(u -> Db.s(u, "mobile").equals("9123456780"));
        // The intent from login starts the samaj list, as a device would.
        SamajListActivity list = Robolectric.buildActivity(SamajListActivity.class, enterOtp(start, Db.s(me, "otp"))).setup().get();

        // Waits for 5 cards in the fragment tagged "7" and taps "Agarwal Samaj", then waits for 2
        // in the one tagged "10" and taps the Vapi samaj.
        click(list, list.getSupportFragmentManager().findFragmentByTag("7"), "Agarwal Samaj", 5);
        click(list, list.getSupportFragmentManager().findFragmentByTag("10"), "Vapi Agarwal Samaj", 2);
        List<Fragment> shown = list.getSupportFragmentManager().getFragments();
        // The last fragment in the manager is the one the final tap opened.
        View join = shown.get(shown.size() - 1).getView();
        assertTrue(shown.get(shown.size() - 1) instanceof SamajViewJoinFragment);
        TextView description = join.findViewById(R.id.description);
        // The description arrives from the server later, so the test polls rather than reading it
        // at once.
        waitUntil(() -> description.getText().toString().equals("Vapi Agarwal Samaj of Surat"));
        join.findViewById(R.id.join_samaj).performClick();

        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Joining stores the chosen samaj's sid and marks the user as logged in.
        assertEquals(Db.s(vapi, "sid"), Prefs.get().getSid());
        assertTrue(Prefs.get().getLoggedIn());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TextView name = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.name);
        waitUntil(() -> name.getText().toString().equals("Vapi Agarwal Samaj"));
        assertFalse(main.isFinishing());
    }

    private static void requestOtp(StartActivity start, String mobile) {
        ((EditText) start.findViewById(R.id.mobile)).setText(mobile);
        start.findViewById(R.id.send_otp).performClick();
        // The OTP field is shown only once the server has answered, so waiting on it orders the
        // calls.
        waitUntil(start.findViewById(R.id.otp)::isShown);
    }

    private static Intent enterOtp(StartActivity start, String code) {
        ((EditText) start.findViewById(R.id.otp)).setText(code);
        start.findViewById(R.id.login).performClick();
        // Null when login started nothing, as after a wrong code.
        return shadowOf(start).getNextStartedActivity();
    }

    /** Waits for the fragment's list to hold count cards, then taps the card named name. */
    private static void click(AppCompatActivity activity, Fragment fragment, String name, int count) {
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        waitUntil(() -> list.getAdapter().getItemCount() == count);
        View decor = activity.getWindow().getDecorView();
        // A RecyclerView creates child cards only in a layout pass, so the window is measured and
        // laid out at a fixed 720x1280. Only cards that fit this height can be found.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            if (((TextView) card.findViewById(R.id.name)).getText().toString().equals(name)) {
                card.performClick();
                // Lets the tap's effects, such as a fragment change, finish before the caller
                // looks at the result.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails when no laid-out card carries the name.
        throw new AssertionError("no card " + name);
    }
}
