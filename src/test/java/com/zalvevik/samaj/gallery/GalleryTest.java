/*
 * Runs the gallery's screens end to end against the server rows GalleryBase seeds. Each test
 * checks what the screens show together with the server's albums and album_photos tables and the
 * phone's ObjectBox store, where a photo stays until its upload goes through. Offline cases point
 * the samaj.server system property at an unreachable address and set it back afterwards. System
 * properties are shared by the whole JVM, so otherwise later requests would fail too. Waits use
 * await and eventually because lists fill from background requests; positions follow the
 * newest-first order: album 0 is Diwali Mela, album 1 is Navratri, and photo row 0 is the newest
 * photo.
 */
package com.zalvevik.samaj.gallery;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.zalvevik.samaj.DataStore.Storage;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.main_activity.MainActivity;
import com.zalvevik.samaj.activities.main_activity.gallery.NewAlbumActivity;
import com.zalvevik.samaj.activities.main_activity.gallery.albums.AlbumViewHolder;
import com.zalvevik.samaj.activities.main_activity.gallery.albums.AlbumsListFragment;
import com.zalvevik.samaj.activities.main_activity.gallery.full_photos_list_activity.AlbumPhotosFullActivity;
import com.zalvevik.samaj.activities.main_activity.gallery.full_photos_list_activity.PhotoFullViewHolder;
import com.zalvevik.samaj.activities.main_activity.gallery.photos_activity.PhotoViewHolder;
import com.zalvevik.samaj.activities.main_activity.gallery.photos_activity.PhotosActivity;
import com.zalvevik.samaj.activities.photo_full_activity.PhotoFullPopupWindow;
import com.zalvevik.samaj.constants.Constants;
import com.zalvevik.samaj.models.Album;
import com.zalvevik.samaj.models.AlbumPhoto;
import com.zalvevik.samaj.models.AlbumPhoto_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.objectbox.Box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gallery's eight jobs through its screens, then the rules they rest on. */
public class GalleryTest extends GalleryBase {

    /**
     * The tests expect requests to this address to fail, so the screens show their offline
     * message.
     */
    static final String OFFLINE = "http://127.0.0.1:9";

    Box<AlbumPhoto> box() {
        return Storage.get().getBox(AlbumPhoto.class);
    }

    List<AlbumPhoto> pending(JsonObject album) {
        // Returns the photos in the phone's store for this album, which the tests treat as still
        // waiting to upload.
        return box().query().equal(AlbumPhoto_.aid, s(album, "aid")).build().find();
    }

    List<String> serverPhotos(JsonObject album) {
        List<String> out = new ArrayList<>();
        // Titles come in table order: seeded photos first, then those added later.
        for (JsonObject p : server.db.table("album_photos", "iid").where(p -> s(p, "aid").equals(s(album, "aid"))))
            out.add(s(p, "title"));
        return out;
    }

    static List<String> photoTitles(int from, int to) {
        List<String> out = new ArrayList<>();
        // Counts down and includes both ends: photoTitles(23, 4) is Photo 23 to Photo 4, which is
        // twenty titles. A from below to gives an empty list.
        for (int i = from; i >= to; i--) out.add("Photo " + i);
        return out;
    }

    /** Job 1: the gallery lists the samaj's albums, newest first, ten at a time; empty and offline states. */
    @Test
    public void listAlbumsPagedEmptyAndOffline() {
        MainActivity a = openGallery(ravi);
        AlbumsListFragment f = albums(a);
        View v = f.getView();
        RecyclerView rv = list(v);
        assertEquals("Gallery", a.getTitle().toString());
        assertEquals(10, names(rv).size());
        // Scrolling to the tenth row, the last one loaded, asks for the next page, which adds
        // Album 1.
        rv.scrollToPosition(9);
        eventually(Arrays.asList("Diwali Mela", "Navratri", "Album 9", "Album 8", "Album 7", "Album 6", "Album 5",
                "Album 4", "Album 3", "Album 2", "Album 1"), () -> names(rv));
        AlbumViewHolder diwali = holder(rv, 0);
        assertEquals("Diwali Mela", diwali.name.getText().toString());
        // The count matches the album's 23 seeded photo rows.
        assertEquals("23 photos", diwali.total.getText().toString());
        // While rows show, the message is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, v.findViewById(R.id.errorTv).getVisibility());

        // With every album removed, a refresh shows no rows and shows the album intro instead.
        server.db.table("albums", "aid").delete(x -> true);
        refresh(f, f::onRefresh);
        assertEquals(Collections.emptyList(), names(rv));
        assertEquals(a.getString(R.string.album_intro), error(v));

        String base = System.getProperty("samaj.server");
        // From here requests fail, so the refresh shows the offline message and a retry button.
        System.setProperty("samaj.server", OFFLINE);
        refresh(f, f::onRefresh);
        assertEquals("Check your Internet connection.", error(v));
        assertEquals(View.VISIBLE, v.findViewById(R.id.retry).getVisibility());
        System.setProperty("samaj.server", base);
        // Added after the server is back. Because all seeded albums were deleted, the retried list
        // holds only this one.
        album("Holi");
        refresh(f, () -> v.findViewById(R.id.retry).performClick());
        assertEquals(Arrays.asList("Holi"), names(rv));
        assertEquals(View.INVISIBLE, v.findViewById(R.id.retry).getVisibility());
    }

    /** Job 2: the admin's fab opens NewAlbumActivity; a name and a picked cover make the album, which opens. */
    @Test
    public void createAlbumWithCover() throws Exception {
        MainActivity a = openGallery(meena);
        assertEquals(View.VISIBLE, a.fab.getVisibility());
        a.fab.performClick();
        NewAlbumActivity n = next(a, NewAlbumActivity.class);
        assertEquals("New Tournament", n.getTitle().toString());
        n.findViewById(R.id.save).performClick();
        assertNull("no name and no cover: nothing is sent", ShadowDialog.getLatestDialog());

        ((EditText) n.findViewById(R.id.name)).setText("Holi 2027");
        // The cover preview fills from the picked file in the background, so save waits until it
        // shows.
        pick(n, n.findViewById(R.id.selectImage), picked("cover"));
        await(() -> ((ImageView) n.findViewById(R.id.selectImage)).getDrawable() != null);
        n.findViewById(R.id.save).performClick();
        await(n::isFinishing);

        JsonObject holi = server.db.table("albums", "aid").first(x -> s(x, "name").equals("Holi 2027"));
        assertEquals(s(meena, "uid"), s(holi, "uid"));
        assertEquals(s(samaj, "sid"), s(holi, "sid"));
        // The cover is uploaded as part of making the album, so its image URL points into the
        // server's files.
        assertTrue(s(holi, "image").startsWith(server.base() + "/files/"));
        PhotosActivity p = next(n, PhotosActivity.class);
        // After saving, the new album opens; its intent carries the album as JSON under "album".
        assertEquals(s(holi, "aid"), Constants.gson.fromJson(p.extras.getString("album"), Album.class).aid);
        await(() -> loaded(photos(p)));
        // The title counts the album's photos, zero here, and the empty album shows the
        // photos_empty text.
        assertEquals("Holi 2027 (0 photos)", p.getTitle().toString());
        assertEquals(p.getString(R.string.photos_empty), error(photos(p).getView()));
    }

    /** Job 3: overflow, Edit: NewAlbumActivity filled in, Update renames the album and opens it. */
    @Test
    public void editAlbum() {
        MainActivity a = openGallery(meena);
        // Position 1 is Navratri, the second newest album.
        AlbumViewHolder h = holder(list(albums(a).getView()), 1);
        h.overflow.performClick();
        assertEquals(Arrays.asList("Edit", "Delete"), popupItems());
        popupItem("Edit");
        NewAlbumActivity n = next(a, NewAlbumActivity.class);
        EditText name = n.findViewById(R.id.name);
        assertEquals("Navratri", name.getText().toString());
        // Opened from Edit, the form is filled in and its button reads Update.
        assertEquals("Update", ((Button) n.findViewById(R.id.save)).getText().toString());
        name.setText("Navratri 2026");
        n.findViewById(R.id.save).performClick();
        await(n::isFinishing);
        // navratri is the stored row, so the rename shows in it directly; the album's two photos
        // stay as they were.
        assertEquals("Navratri 2026", s(navratri, "name"));
        assertEquals(Arrays.asList("Garba 1", "Garba 2"), serverPhotos(navratri));
        assertEquals("Navratri 2026", Constants.gson.fromJson(next(n, PhotosActivity.class).extras.getString("album"), Album.class).name);
    }

    /** Job 4: overflow, Delete, confirm: the album and its photos go, on the server and pending in the phone. */
    @Test
    public void deleteAlbum() {
        // One pending photo for each of two albums, so the test can check that deleting Diwali
        // Mela removes only its own.
        AlbumPhoto mine = new AlbumPhoto(), other = new AlbumPhoto();
        mine.aid = s(diwali, "aid");
        other.aid = s(navratri, "aid");
        box().put(mine, other);
        MainActivity a = openGallery(meena);
        RecyclerView rv = list(albums(a).getView());
        // No first, then Yes. After No the album stays at position 0, so the second pass opens the
        // same album's menu.
        for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            ((AlbumViewHolder) holder(rv, 0)).overflow.performClick();
            popupItem("Delete");
            // The message names the album and counts its 23 photos.
            assertEquals("Delete Diwali Mela from gallery Permanently? All the photos(23) of this album will be deleted!",
                    message(dialog()));
            dialog().getButton(button).performClick();
        }
        eventually(false, () -> names(rv).contains("Diwali Mela"));
        assertEquals("Diwali Mela is deleted.", ShadowToast.getTextOfLatestToast());
        assertNull(server.db.table("albums", "aid").get(s(diwali, "aid")));
        assertEquals(Collections.emptyList(), serverPhotos(diwali));
        assertEquals(0, pending(diwali).size());
        // Navratri's pending photo is left in the store.
        assertEquals(1, pending(navratri).size());
    }

    /** Job 5: an album's photos, newest first, twenty at a time, under "<name> (<total> photos)". */
    @Test
    public void browseAlbumPaged() {
        PhotosActivity p = openAlbum(openGallery(ravi), 0);
        assertEquals("Diwali Mela (23 photos)", p.getTitle().toString());
        RecyclerView rv = list(p);
        // The first page is twenty photos, newest first: Photo 23 down to Photo 4.
        assertEquals(photoTitles(23, 4), names(rv));
        // Scrolling to the twentieth row loads the last three.
        rv.scrollToPosition(19);
        eventually(photoTitles(23, 1), () -> names(rv));
    }

    /** Job 6: the fab picks photos; they show first as pending rows, upload, leave the store and show uploaded. */
    @Test
    public void addPhotos() throws Exception {
        PhotosActivity p = openAlbum(openGallery(meena), 1);
        RecyclerView rv = list(p);
        assertEquals(View.VISIBLE, p.fab.getVisibility());
        // A pick with no files leaves the list as it was.
        pick(p, p.fab);
        assertEquals(Arrays.asList("Garba 2", "Garba 1"), names(rv));

        // Picked files show first, in the order picked and ahead of the server's photos, while
        // they wait in the phone store.
        pick(p, p.fab, picked("dandiya"), picked("aarti"));
        assertEquals(Arrays.asList("local dandiya.png", "local aarti.png", "Garba 2", "Garba 1"), names(rv));
        assertEquals(2, pending(navratri).size());
        // The store empties as each upload succeeds, and after that both rows switch to uploaded.
        eventually(0, () -> pending(navratri).size());
        await(() -> ((AlbumPhoto) data(rv).get(0)).isUploaded() && ((AlbumPhoto) data(rv).get(1)).isUploaded());
        PhotoViewHolder added = holder(rv, 0);
        assertEquals(View.GONE, added.uploading.getVisibility());
        assertEquals("a photo of this phone has no delete", View.GONE, added.delete.getVisibility());
        // The new server rows come after the seeded ones and have empty titles.
        assertEquals(Arrays.asList("Garba 1", "Garba 2", "", ""), serverPhotos(navratri));
        for (JsonObject x : server.db.table("album_photos", "iid").where(x -> s(x, "title").isEmpty()))
            assertTrue(s(x, "url").startsWith(server.base() + "/files/"));
        // A member opening the album afterwards sees a count of four.
        assertEquals("Navratri (4 photos)", openAlbum(openGallery(ravi), 1).getTitle().toString());
    }

    /** Job 7: the admin's delete icon on a photo, confirmed, removes it; No keeps it. */
    @Test
    public void deletePhoto() {
        PhotosActivity p = openAlbum(openGallery(meena), 1);
        RecyclerView rv = list(p);
        // No comes first and keeps Garba 2, the newer photo at row 0; Yes then deletes it.
        for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            PhotoViewHolder h = holder(rv, 0);
            assertEquals(View.VISIBLE, h.delete.getVisibility());
            h.delete.performClick();
            assertEquals("Are you sure delete this photo?", message(dialog()));
            dialog().getButton(button).performClick();
        }
        eventually(Arrays.asList("Garba 1"), () -> names(rv));
        assertEquals("photo is deleted.", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Garba 1"), serverPhotos(navratri));
    }

    /** Job 8: a photo tap opens the full-size list at that photo (paged); a tap there opens it full screen, zoomable. */
    @Test
    public void fullSizeListAndZoom() {
        PhotosActivity p = openAlbum(openGallery(ravi), 0);
        ((PhotoViewHolder) holder(list(p), 2)).photo.performClick();
        AlbumPhotosFullActivity f = next(p, AlbumPhotosFullActivity.class);
        RecyclerView rv = f.findViewById(R.id.recycler_view);
        eventually(photoTitles(23, 4), () -> names(rv));
        // The full-size list is scrolled to the tapped photo, so its first visible position is 2.
        await(() -> ((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition() == 2);
        rv.scrollToPosition(19);
        eventually(photoTitles(23, 1), () -> names(rv));

        PhotoFullViewHolder h = holder(rv, 2);
        // The image gets its click listener only after it loads, so the tap waits for it.
        await(h.image::hasOnClickListeners);
        h.image.performClick();
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(w instanceof PhotoFullPopupWindow && w.isShowing());
        ImageView photo = w.getContentView().findViewById(R.id.image);
        // The zoom view is touched only once the loading indicator is gone, so the image is in
        // place first.
        await(() -> w.getContentView().findViewById(R.id.loading).getVisibility() == View.GONE);
        // One finger at x 100 gives the starting scale.
        float before = touch(photo, MotionEvent.ACTION_DOWN, 100);
        // A second finger, pointer index 1, goes down at x 200, so the fingers are 100 apart.
        touch(photo, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200);
        // Moving them to x 50 and x 250 makes them 200 apart, twice the span, so the scale must
        // double within 0.01.
        assertEquals(2f, touch(photo, MotionEvent.ACTION_MOVE, 50, 250) / before, 0.01f);
        w.getContentView().findViewById(R.id.ib_close).performClick();
        assertFalse(w.isShowing());
    }

    /** A pull to refresh answered while the next page is still on its way: the page comes after it, no album lost. */
    @Test
    public void refreshAnsweredBeforeAPendingNextPage() throws Exception {
        AlbumsListFragment f = albums(openGallery(ravi));
        f.onRefresh();
        // the next page is asked for once the refreshed first page has come, before it is shown
        long end = System.currentTimeMillis() + 30000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) Thread.sleep(10);
        // Called while the refresh answer is still queued on the main looper; the loop above
        // sleeps in 10 ms steps, for at most 30 s, until the looper has work. So the page-1
        // request starts before the refreshed first page shows, and all eleven albums must still
        // end up in order, each once.
        f.fetchList(1);
        eventually(Arrays.asList("Diwali Mela", "Navratri", "Album 9", "Album 8", "Album 7", "Album 6", "Album 5",
                "Album 4", "Album 3", "Album 2", "Album 1"), () -> names(list(f.getView())));
    }

    /** A search for an album named with an ampersand finds that album only. */
    @Test
    public void searchAlbumsWithAnAmpersand() {
        album("Tom & Jerry");
        // Shares its first word with the album searched for, and must not match.
        album("Tom Sawyer");
        // Set before the gallery opens, which then loads a filtered list. The field is static, so
        // finally clears it for later tests.
        AlbumsListFragment.search = "Tom & Jerry";
        try {
            eventually(Arrays.asList("Tom & Jerry"), () -> names(list(albums(openGallery(ravi)).getView())));
        } finally {
            AlbumsListFragment.search = "";
        }
    }

    /** Deleting one photo after another: each confirmed delete takes its own row off the screen. */
    @Test
    public void deletePhotosOneAfterAnother() {
        PhotosActivity p = openAlbum(openGallery(meena), 0);
        RecyclerView rv = list(p);
        // Each pass deletes the current row 0: first Photo 23, leaving Photo 22 down to Photo 4,
        // then Photo 22, leaving Photo 21 down to Photo 4.
        for (int newest = 22; newest >= 21; newest--) {
            ((PhotoViewHolder) holder(rv, 0)).delete.performClick();
            dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            eventually(photoTitles(newest, 4), () -> names(rv));
        }
        assertEquals("Photo 21", ((PhotoViewHolder) holder(rv, 0)).title.getText().toString());
    }

    /** Opened from a photo past the twentieth, the full-size list shows that photo. */
    @Test
    public void fullSizeListOpensAtALaterPhoto() {
        PhotosActivity p = openAlbum(openGallery(ravi), 0);
        // Loads all 23 photos so that row 21, which is Photo 2, can be tapped.
        list(p).scrollToPosition(19);
        eventually(photoTitles(23, 1), () -> names(list(p)));
        ((PhotoViewHolder) holder(list(p), 21)).photo.performClick();
        RecyclerView rv = next(p, AlbumPhotosFullActivity.class).findViewById(R.id.recycler_view);
        // Row 21 lies past the full-size list's first twenty, so its holder appears only after
        // that list has paged on to it.
        await(() -> rv.findViewHolderForAdapterPosition(21) != null);
        assertEquals("Photo 2", names(rv).get(21));
    }

    /** A photo still waiting in the phone shows first in the full-size list; paging on skips none of the server's. */
    @Test
    public void fullSizeListPagesPastAPendingPhoto() throws Exception {
        AlbumPhoto rangoli = new AlbumPhoto();
        rangoli.aid = s(diwali, "aid");
        // The uri marks this as a phone photo, which the test expects to show first.
        rangoli.uri = picked("rangoli").toString();
        box().put(rangoli);
        // Opened directly with the album row as JSON and selected 0, without going through the
        // album screen.
        AlbumPhotosFullActivity f = Robolectric.buildActivity(AlbumPhotosFullActivity.class,
                new Intent().putExtra("album", diwali.toString()).putExtra("selected", 0)).setup().get();
        RecyclerView rv = f.findViewById(R.id.recycler_view);
        // 21 rows: the pending photo plus the server's first twenty.
        await(() -> names(rv).size() == 21);
        // Row 20 is the last one loaded, so scrolling to it asks for the next page.
        rv.scrollToPosition(20);
        List<String> all = photoTitles(23, 1);
        all.add(0, "local rangoli.png");
        // All 24 must show: the pending photo, then every server photo from Photo 23 to Photo 1,
        // none lost at the page boundary.
        eventually(all, () -> names(rv));
    }

    /** Fingers on a horizontal line at these x; the image's scale after. */
    static float touch(View v, int action, float... xs) {
        // Builds one pointer per x, with ids 0, 1 and so on in order and every y at 300, and sends
        // them as a single MotionEvent with down and event time 0. Returns the X scale of the
        // image's matrix after the event is handled.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 300;
        }
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        float[] m = new float[9];
        ((ImageView) v).getImageMatrix().getValues(m);
        return m[Matrix.MSCALE_X];
    }

    /** Adding, editing and deleting are for the samaj's admins and developers; members only look. */
    @Test
    public void onlyAdminsAndDevelopersManage() {
        JsonObject dev = user("Dev", "9800000009");
        // The developer flag is set on the stored row; this user is never made a member of the
        // samaj.
        dev.addProperty("developer", 1);
        for (JsonObject who : new JsonObject[]{ravi, dev}) {
            // Only the developer sees the album overflow, the album screen's fab and each photo's
            // delete icon.
            int shown = who == dev ? View.VISIBLE : View.GONE;
            MainActivity a = openGallery(who);
            // For a member the gallery's fab is INVISIBLE, while the other controls are GONE.
            assertEquals(who == dev ? View.VISIBLE : View.INVISIBLE, a.fab.getVisibility());
            AlbumViewHolder album = holder(list(albums(a).getView()), 0);
            assertEquals(shown, album.overflow.getVisibility());
            PhotosActivity p = openAlbum(a, 0);
            assertEquals(shown, p.fab.getVisibility());
            assertEquals(shown, ((PhotoViewHolder) holder(list(p), 0)).delete.getVisibility());
        }
        ((AlbumViewHolder) holder(list(albums(openGallery(dev)).getView()), 0)).overflow.performClick();
        assertEquals(Arrays.asList("Edit", "Delete"), popupItems());
    }

    /** An upload that fails (server unreachable) leaves the row pending, shown first; reopening the album sends it. */
    @Test
    public void failedUploadStaysPendingAndIsSentOnReopening() throws Exception {
        MainActivity a = openGallery(meena);
        PhotosActivity p = openAlbum(a, 1);
        String base = System.getProperty("samaj.server");
        System.setProperty("samaj.server", OFFLINE);
        pick(p, p.fab, picked("rangoli"));
        eventually("Gallery photos upload failed!", ShadowToast::getTextOfLatestToast);
        assertEquals(1, pending(navratri).size());
        // The failed photo stays in the store with its uploading flag off.
        assertFalse(pending(navratri).get(0).isUploading());
        assertEquals(Arrays.asList("Garba 1", "Garba 2"), serverPhotos(navratri));

        System.setProperty("samaj.server", base);
        // Reopening the album from the same main screen, with the server back, shows the pending
        // row first and sends it.
        PhotosActivity again = openAlbum(a, 1);
        assertEquals(Arrays.asList("local rangoli.png", "Garba 2", "Garba 1"), names(list(again)));
        eventually(0, () -> pending(navratri).size());
        // Three server photos: the two seeded ones and the one just sent.
        assertEquals(3, serverPhotos(navratri).size());
    }
}
