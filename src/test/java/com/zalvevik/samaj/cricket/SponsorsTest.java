/*
 * Exercises a tournament's SPONSORS tab as asha. Titles are added, renamed and deleted through a
 * MaterialDialog text input. Sponsor images are added under a title through NewSponsorActivity.
 * The list shows title rows and sponsor rows together, so the expected counts grow with each saved
 * title or image and shrink with each delete. Results are confirmed against the
 * tournament_sponsors table.
 */
package com.zalvevik.samaj.cricket;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.cricket.nav_tournaments.TournamentViewActivity;
import com.zalvevik.samaj.activities.cricket.nav_tournaments.sponsors.NewSponsorActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Job 11: a tournament's sponsors, in sections per title. */
public class SponsorsTest extends CricketTestBase {

    /** Types text into the title dialog on screen and saves; "" can't be saved. */
    private static void titleDialog(String text) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(text);
        // For empty text, the disabled save button is the check, and the dialog is then dismissed
        // with its cancel button.
        if (text.isEmpty()) {
            assertFalse(dialog.getActionButton(DialogAction.POSITIVE).isEnabled());
            dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        } else {
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
            waitUntil(() -> !dialog.isShowing());
        }
    }

    @Test
    public void titlesAddedEditedDeletedAndSponsorImagesAddedShownDeleted() throws Exception {
        tournament("Monsoon Cup", "Surat", "2026-07-01", 0);
        TournamentViewActivity screen = tournamentScreen(asha, 1, 0);
        View sponsors = tab(screen, "SPONSORS").getView();
        // The empty title is refused, so only two titles are saved. Each title first takes two
        // rows, giving 4.
        for (String title : new String[]{"", "Title Sponsor", "Kit Partner"}) {
            click(sponsors, R.id.fab);
            titleDialog(title);
        }
        RecyclerView list = rows(sponsors, R.id.rvMatches, 4);
        assertEquals("Title Sponsor", text(row(list, 0), R.id.txtSponsors));
        assertEquals("Kit Partner", text(row(list, 2), R.id.txtSponsors));

        // Tapping the row under Title Sponsor opens the new-sponsor form with that title filled in
        // and locked.
        click(row(list, 1), R.id.media);
        NewSponsorActivity add = next(screen, NewSponsorActivity.class);
        View form = add.getWindow().getDecorView();
        assertEquals("New Sponsor", add.getTitle());
        assertEquals("Title Sponsor", text(form, R.id.name));
        assertFalse(form.findViewById(R.id.name).isEnabled());
        pickImage(add);
        click(form, R.id.save);
        waitUntil(add::isFinishing);

        back(screen);
        // The saved image adds one row, taking the list from 4 to 5, and moves Kit Partner to
        // index 3.
        list = rows(sponsors, R.id.rvMatches, 5);
        // A title with a sponsor under it hides its delete button, while the empty Kit Partner
        // title shows it.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.delete).getVisibility());
        assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.delete).getVisibility());
        assertTrue(server.db.table("tournament_sponsors", "tosid").rows.get(0).get("image").getAsString().endsWith(".jpg"));
        click(row(list, 1), R.id.media);
        // Tapping the sponsor's image opens a viewer that has a close button.
        assertNotNull(topWindow().findViewById(R.id.ib_close));

        click(row(list, 3), R.id.edit);
        titleDialog("Kit Sponsor");
        waitUntil(() -> "Kit Sponsor".equals(text(row(rows(sponsors, R.id.rvMatches, 5), 3), R.id.txtSponsors)));
        click(row(list, 3), R.id.delete);
        assertEquals("Delete: Kit Sponsor?", dialogText());
        confirm(BUTTON_POSITIVE);
        // Deleting the title drops its two rows, taking the list from 5 to 3.
        list = rows(sponsors, R.id.rvMatches, 3);
        click(row(list, 1), R.id.overflow);
        assertEquals("Delete  this sponsor Permanently?", dialogText());
        confirm(BUTTON_POSITIVE);
        // Deleting the sponsor leaves only Title Sponsor's two rows and an empty table.
        rows(sponsors, R.id.rvMatches, 2);
        assertEquals(0, server.db.table("tournament_sponsors", "tosid").rows.size());
    }

    @Test
    public void aTitleWithAnAmpersandIsSavedWhole() {
        tournament("Monsoon Cup", "Surat", "2026-07-01", 0);
        View sponsors = tab(tournamentScreen(asha, 1, 0), "SPONSORS").getView();
        click(sponsors, R.id.fab);
        // The ampersand must survive the save, so the whole title comes back.
        titleDialog("Bat & Ball Partner");
        assertEquals("Bat & Ball Partner", text(row(rows(sponsors, R.id.rvMatches, 2), 0), R.id.txtSponsors));
    }
}
