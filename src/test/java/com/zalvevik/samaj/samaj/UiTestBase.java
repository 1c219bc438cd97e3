package com.zalvevik.samaj.samaj;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvevik.samaj.AppTestBase;
import com.zalvevik.samaj.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/** Screen helpers of the samaj and matrimonial tests: layout, the texts shown, list rows, the toolbar menu, a picked image. */
public abstract class UiTestBase extends AppTestBase {

    /** Lays the window out as a tall 720x2560 screen, so lists bind the rows they show. */
    protected static void layout(Activity activity) {
        View v = activity.getWindow().getDecorView();
        v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2560, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 720, 2560);
    }

    /** The text of every shown TextView under v, one a line. */
    protected static String texts(View v) {
        StringBuilder out = new StringBuilder();
        collect(v, out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The row of the list that shows the text. */
    protected static View row(Activity activity, RecyclerView list, String text) {
        layout(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text + " in\n" + texts(list));
    }

    /** The menu of the activity's toolbar (its own, or the window's action bar). */
    protected static Menu menu(Activity activity, int toolbarId) {
        return ((Toolbar) activity.findViewById(toolbarId)).getMenu();
    }

    /** A view of the form in the host's content_frame1 (the host's own header has views of the same ids). */
    protected static <T extends View> T field(Activity a, int id) {
        return a.findViewById(R.id.content_frame1).findViewById(id);
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) field(a, id)).setText(text);
    }

    /** The error the form's field shows, or null. */
    protected static String error(Activity a, int id) {
        CharSequence e = ((EditText) field(a, id)).getError();
        return e == null ? null : e.toString();
    }

    /** Taps the form's picker button and hands back the picture, as the picker does. */
    protected static void pick(Activity a, int button, Uri picture) {
        field(a, button).performClick();
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(picture);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("intent_path", uris));
    }

    /** The alert dialog last shown, if the last dialog shown is one. */
    protected static AlertDialog dialog() {
        return ShadowDialog.getLatestDialog() instanceof AlertDialog ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
    }

    /** A small picture file, as the image picker hands it back. */
    protected static Uri image(String name, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(color == 0 ? Color.RED : color);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }
}
