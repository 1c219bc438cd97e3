package com.zalvevik.samaj.gallery;

import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.activities.main_activity.MainActivity;
import com.zalvevik.samaj.activities.main_activity.gallery.albums.AlbumsListFragment;
import com.zalvevik.samaj.activities.main_activity.gallery.photos_activity.PhotoListFragment;
import com.zalvevik.samaj.activities.main_activity.gallery.photos_activity.PhotosActivity;
import com.zalvevik.samaj.custom.swipescroll.SwipeScrollAdapter;
import com.zalvevik.samaj.models.Album;
import com.zalvevik.samaj.models.AlbumPhoto;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The gallery's input: "Surat Samaj" with Meena (its admin) and Ravi (a member); eleven albums,
 * oldest first "Album 1" to "Album 9", "Navratri" (2 photos) and "Diwali Mela" (23 photos, "Photo 1"
 * the oldest, uploaded as a real PNG whose URL the others share).
 */
abstract class GalleryBase extends ScreenTestBase {

    /**
     * Set again by seed before each test. They hold the rows that insert returned, which later
     * checks read after the screens have changed them.
     */
    JsonObject samaj, meena, ravi, navratri, diwali;

    @Before
    public void seed() throws Exception {
        samaj = samaj("Surat Samaj");
        meena = user("Meena", "9800000002");
        ravi = user("Ravi", "9800000001");
        // The last argument is the only one that differs between the admin and the member.
        member(meena, samaj, 1, 1);
        member(ravi, samaj, 1, 0);
        // Inserted oldest first, so the gallery's newest-first list starts with Diwali Mela, then
        // Navratri, then Album 9.
        for (int i = 1; i <= 9; i++) album("Album " + i);
        navratri = album("Navratri");
        diwali = album("Diwali Mela");
        // Only Photo 1 is sent as a file. Every other photo reuses its URL, so each image the
        // screens load points at that one upload.
        String url = upload(diwali, "Photo 1");
        for (int i = 2; i <= 23; i++) photo(diwali, "Photo " + i, url);
        for (int i = 1; i <= 2; i++) photo(navratri, "Garba " + i, url);
    }

    JsonObject album(String name) {
        JsonObject a = new JsonObject();
        a.addProperty("uid", s(meena, "uid"));
        a.addProperty("sid", s(samaj, "sid"));
        a.addProperty("name", name);
        a.addProperty("image", "");
        // The returned row is the stored one; a test that renames an album through the screen
        // reads the new name from it.
        return server.db.table("albums", "aid").insert(a);
    }

    void photo(JsonObject album, String title, String url) {
        JsonObject p = new JsonObject();
        // Copying aid, uid and sid from the album row puts the photo in that album, under the same
        // owner and samaj.
        for (String k : new String[]{"aid", "uid", "sid"}) p.add(k, album.get(k));
        p.addProperty("url", url);
        p.addProperty("title", title);
        p.addProperty("created", "2026-12-01 10:00:00");
        server.db.table("album_photos", "iid").insert(p);
    }

    /** A photo posted to addAlbumPhoto as the admin's phone does; its URL. */
    String upload(JsonObject album, String title) throws Exception {
        // Sent as the admin with a PNG part and the aid, sid and title fields; the url field of
        // the answer is returned.
        return s(multipart("addAlbumPhoto", meena, png("upload"), "aid", s(album, "aid"), "sid", s(samaj, "sid"), "title", title), "url");
    }

    static String s(JsonObject row, String field) {
        return row.get(field).getAsString();
    }

    /** Signs in, opens MainActivity and picks Gallery in the drawer. */
    MainActivity openGallery(JsonObject who) {
        MainActivity a = openMain(who, samaj);
        a.onNavigationItemSelected(((NavigationView) a.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_gallery));
        // The content frame may still hold another fragment at first, so the wait covers both a
        // gallery fragment being there and its list having loaded.
        await(() -> albums(a) != null && loaded(albums(a)));
        return a;
    }

    static AlbumsListFragment albums(MainActivity a) {
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return f instanceof AlbumsListFragment ? (AlbumsListFragment) f : null;
    }

    /** The list has answered: no spinner, and rows or a message. */
    static boolean loaded(Fragment f) {
        View v = f.getView();
        // An empty list with a hidden message still counts as loading, as does a running spinner
        // or a fragment without a view.
        return v != null && !((SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_layout)).isRefreshing()
                && (list(v).getAdapter().getItemCount() > 0 || v.findViewById(R.id.errorTv).getVisibility() == View.VISIBLE);
    }

    /** Pull to refresh, and wait for the answer. */
    static void refresh(Fragment f, Runnable pull) {
        pull.run();
        // Only waits for the spinner to be off, so pull must start the refresh before this check
        // runs.
        await(() -> !((SwipeRefreshLayout) f.getView().findViewById(R.id.swipe_refresh_layout)).isRefreshing());
    }

    static RecyclerView list(View v) {
        return v.findViewById(R.id.recycler_view);
    }

    static String error(View v) {
        return ((TextView) v.findViewById(R.id.errorTv)).getText().toString();
    }

    static List<Object> data(RecyclerView rv) {
        // A copy, so later adapter changes leave the returned list as it was.
        return new ArrayList<>(((SwipeScrollAdapter<?>) rv.getAdapter()).dataList);
    }

    static List<String> names(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        // Example: an album gives its name; a photo whose uri ends in "dandiya.png" gives "local
        // dandiya.png"; a photo without a uri gives its title; anything else gives null.
        for (Object o : data(rv)) out.add(o instanceof Album ? ((Album) o).name : o instanceof AlbumPhoto
                ? (((AlbumPhoto) o).uri != null ? "local " + Uri.parse(((AlbumPhoto) o).uri).getLastPathSegment() : ((AlbumPhoto) o).title) : null);
        return out;
    }

    /** Taps the album's picture in the gallery and opens the PhotosActivity it starts. */
    PhotosActivity openAlbum(MainActivity a, int pos) {
        ((com.zalvevik.samaj.activities.main_activity.gallery.albums.AlbumViewHolder) holder(list(albums(a).getView()), pos)).media.performClick();
        // Builds and sets up the activity from the intent the tap started, then waits for its
        // photo list to load.
        PhotosActivity p = Robolectric.buildActivity(PhotosActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        await(() -> photos(p) != null && loaded(photos(p)));
        return p;
    }

    static PhotoListFragment photos(PhotosActivity p) {
        return (PhotoListFragment) p.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static RecyclerView list(PhotosActivity p) {
        return list(photos(p).getView());
    }

}
