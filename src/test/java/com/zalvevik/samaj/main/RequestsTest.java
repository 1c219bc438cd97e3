/*
 * Checks an admin's membership-requests screen: the badge, the list, accepting, rejecting after a
 * confirm dialog, an accept that fails, and opening a requester's profile. The three people
 * created with 0 are the ones listed as requests, and Ravi, created with 1, is not, so the badge
 * starts at "3".
 */
package com.zalvevik.samaj.main;

import android.content.DialogInterface;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.main_activity.MainActivity;
import com.zalvevik.samaj.activities.profile_activity.ProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: an admin lists the membership requests, accepts, rejects and opens a requester's profile. */
public class RequestsTest extends MainTestBase {

    @Test
    public void acceptRejectAndOpenRequests() {
        member(me, samaj, 1, 1);
        people(1, "Ravi");
        List<JsonObject> asking = people(0, "Kiran", "Lata", "Mohan");
        signIn(me, samaj);
        MainActivity a = open();
        assertEquals("3", badge(a, R.id.requests));
        toolbarItem(a, R.id.requests).getActionView().performClick();
        waitUntil(() -> "Requests".equals(a.getTitle().toString()) && texts(a, R.id.title).size() == 3);
        assertEquals(Arrays.asList("Kiran Patel", "Lata Patel", "Mohan Patel"), texts(a, R.id.title));
        assertEquals(Arrays.asList("(Surat)", "(Surat)", "(Surat)"), texts(a, R.id.location));

        card(a, "Kiran Patel").findViewById(R.id.accept).performClick();
        // Accepting drops the row and lowers the badge by one, and writes approved "1" on Kiran's
        // membership.
        waitUntil(() -> "2".equals(badge(a, R.id.requests)));
        assertEquals(Arrays.asList("Lata Patel", "Mohan Patel"), texts(a, R.id.title));
        assertEquals("1", field(membership(asking.get(0)), "approved"));

        // reject asks first: "no" keeps the request, "yes" drops it
        card(a, "Lata Patel").findViewById(R.id.reject).performClick();
        // The negative button keeps both rows and the badge unchanged.
        answer("Reject member request of Lata Patel?", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, texts(a, R.id.title).size());
        card(a, "Lata Patel").findViewById(R.id.reject).performClick();
        answer("Reject member request of Lata Patel?", DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> "1".equals(badge(a, R.id.requests)));
        assertEquals(Arrays.asList("Mohan Patel"), texts(a, R.id.title));
        assertNull(membership(asking.get(1)));

        // a request another admin already dropped can't be accepted: the row stays
        server.db.table("members", "rid").rows.remove(membership(asking.get(2)));
        card(a, "Mohan Patel").findViewById(R.id.accept).performClick();
        waitUntil(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("Mohan Patel"), texts(a, R.id.title));

        // Building ProfileActivity from the avatar's intent and seeing Mohan's name proves the
        // right requester was passed.
        card(a, "Mohan Patel").findViewById(R.id.media).performClick();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        waitUntil(() -> "Mohan Patel".equals(((TextView) profile.findViewById(R.id.name)).getText().toString()));
    }
}
