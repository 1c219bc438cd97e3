/*
 * Static helpers used across the app, with no state beyond a few public static fields such as the
 * Gson instance, the date formats and imageStorageDir. Network helpers send through requestURL,
 * which first passes each URL through getURL so a samaj.server system property can point every
 * host at one base. The image helpers build on each other: resizeImage calls scaleDown before
 * writing a JPEG, and fastblur runs blurLines once over rows and once over columns.
 */
package com.zalvevik.samaj.constants;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.R;
import com.zalvevik.samaj.custom.network.VolleySingleton;
import com.zalvevik.samaj.custom.network.VolleyStringRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Constants {

    /**
     * One Gson instance, reused by every caller for JSON to model conversion.
     */
    public static Gson gson = new Gson();

    /**
     * Server timestamps are UTC; indianFormat shows them in IST; dateFormat is the dob format the
     * forms write.
     */
    public static SimpleDateFormat utcFormat = format("yyyy-MM-dd HH:mm:ss", "UTC");
    public static SimpleDateFormat indianFormat = format("yyyy-MM-dd HH:mm:ss", "Asia/Kolkata");
    /**
     * dateFormat gets no time zone, so it uses the device default, unlike the two zoned formats
     * above.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

    public static int placeholder = R.drawable.placeholder;
    public static int[] colors_light = {0xFFE3F2FD, 0xFFC8E6C9, 0xFFFFF9C4, 0xFFFFE0B2, 0xFFF8BBD0};
    public static TextDrawable.IShapeBuilder avatarBuilder = TextDrawable.builder();

    /**
     * The dismissals the scorer offers; DismissDialog matches each by its text.
     */
    public static String[] OUT_ARRAY = {"Bowled", "Caught", "Caught Behind", "Caught & Bowled", "LBW",
            "Run Out", "Stumped", "Hit Wicket", "Retired Hurt", "Retired", "Retired Out",
            "Action Out (Mankaded)", "Hit the Ball Twice", "Obstr. the Field", "Timed Out", "Absent"};

    /**
     * Where resizeImage writes its files; MyApplication sets it to the app's cache.
     */
    public static File imageStorageDir = new File(System.getProperty("java.io.tmpdir"));

    /**
     * Matches the scheme and authority at the start of a URL, stopping before the first /, ? or #,
     * so the rest is the path and query that getURL keeps.
     */
    private static final Pattern HOST = Pattern.compile("^[A-Za-z][A-Za-z0-9+.-]*://[^/?#]*");

    public interface VolleyResponse {
        void onResponse(String response);

        void onError(VolleyError error);
    }

    /**
     * Puts the base named by the system property samaj.server (e.g. http://127.0.0.1:8080) in
     * place of the URL's scheme and host, keeping path and query. Without the property the URL
     * stays as written.
     */
    public static String getURL(String url) {
        String base = System.getProperty("samaj.server");
        // A URL that already starts with the base is returned unchanged, so rewriting it twice
        // gives the same result.
        if (base == null || base.isEmpty() || url == null || url.startsWith(base))
            return url;
        Matcher m = HOST.matcher(url);
        if (!m.find())
            return url;
        // The trailing slash is dropped because the kept remainder begins with its own slash; a
        // base ending in "/" plus "/api/x" would otherwise give two.
        if (base.endsWith("/"))
            base = base.substring(0, base.length() - 1);
        return base + url.substring(m.end());
    }

    /**
     * GET through the app's request queue; the reply or the error goes to the callback.
     */
    public static void requestURL(Context context, String url, final VolleyResponse callback) {
        // Requests sent here carry no tag, so an activity's cancelAll by tag does not cancel them;
        // a null callback is allowed and the result is then dropped.
        VolleySingleton.getInstance(context).addToRequestQueue(new VolleyStringRequest(Request.Method.GET, getURL(url),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (callback != null) callback.onResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null) callback.onError(error);
                    }
                }));
    }

    public static class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // For spanCount 2, spacing 10 with includeEdge: column 0 gets left 10 and right 5,
            // column 1 gets left 5 and right 10, so the middle gap (5+5) equals each outer edge.
            int column = position % spanCount;
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;
                // With includeEdge only the first row gets a top inset and every row a bottom one;
                // without it the rows below the first get a top inset and the outer edges get
                // none.
                if (position < spanCount)
                    outRect.top = spacing;
                outRect.bottom = spacing;
            } else {
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount)
                    outRect.top = spacing;
            }
        }
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * Balls as overs.balls: 6 gives 1.0, 7 gives 1.1, 92 gives 15.2.
     */
    public static float getOver(int balls) {
        // The part after the point is the leftover balls, 0 to 5, read as tenths, so it is for
        // display only; getOversInDecimal gives 92 balls as about 15.33 for rates.
        return balls / 6 + (balls % 6) / 10f;
    }

    /**
     * Balls as a fraction of overs: 9 gives 1.5.
     */
    public static float getOversInDecimal(int balls) {
        return balls / 6f;
    }

    /**
     * Up to two initials, e.g. "Ram Lal Shah" gives "RL".
     */
    public static String getNameLetters(String name) {
        String letters = "";
        // A null or blank name gives an empty string; words after the first two are skipped.
        if (name != null)
            for (String word : name.trim().split("\\s+"))
                if (word.length() > 0 && letters.length() < 2)
                    letters += word.charAt(0);
        return letters.toUpperCase();
    }

    public static String getTruncatedString(String text, int max) {
        if (text == null || text.length() <= max)
            return text;
        // The ellipsis comes after max characters, so the result can be max + 3 long.
        return text.substring(0, max) + "...";
    }

    public static String getCurrentTimeStampSQL() {
        // Formatted in the device's default time zone, unlike utcFormat.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static String getStamp() {
        // Epoch milliseconds as decimal text.
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Scales the bitmap so its longer side is at most maxImageSize; a smaller one is kept as is.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter) {
        // Example: 4000×3000 with max 1000 gives ratio 0.25 and 1000×750; the cap at 1 keeps
        // smaller images from being enlarged.
        float ratio = Math.min(1f, Math.min(maxImageSize / realImage.getWidth(), maxImageSize / realImage.getHeight()));
        // Each side is at least 1 pixel, so a 10000×1 strip at max 1000 rounds its height from 0.1
        // up to 1 rather than 0.
        int width = Math.max(1, Math.round(ratio * realImage.getWidth()));
        int height = Math.max(1, Math.round(ratio * realImage.getHeight()));
        return Bitmap.createScaledBitmap(realImage, width, height, filter);
    }

    /**
     * Writes the bitmap, scaled down to maxSize, as a JPEG into imageStorageDir for an upload.
     */
    public static File resizeImage(Bitmap bitmap, float maxSize, boolean adjust) {
        Bitmap out = scaleDown(bitmap, maxSize, true);
        if (!imageStorageDir.exists())
            imageStorageDir.mkdirs();
        // The random UUID prefix gives each call its own file, so repeated resizes don't overwrite
        // each other.
        File f = new File(imageStorageDir, UUID.randomUUID().toString() + "resized.jpg");
        try {
            OutputStream fOut = new BufferedOutputStream(new FileOutputStream(f));
            out.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (Exception e) {
            // A write failure only prints the trace; the File is returned either way.
            e.printStackTrace();
        }
        return f;
    }

    /**
     * A blurred copy of the bitmap: a box blur run across the rows, then down the columns.
     */
    public static Bitmap fastblur(Bitmap sentBitmap) {
        // Works on a mutable ARGB_8888 copy, so the caller's bitmap is left as it was.
        Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        // First pass: each line is a row (len w, step 1, next row w further on); second pass: each
        // line is a column (len h, step w, next column 1 further on). Radius 8 averages up to 17
        // pixels per pass.
        blurLines(pix, w, h, 1, w, 8);
        blurLines(pix, h, w, w, 1, 8);
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    // Averages each pixel with its neighbours within radius along lines of len pixels, step apart.
    private static void blurLines(int[] pix, int len, int lines, int step, int lineStep, int radius) {
        int[] line = new int[len];
        for (int l = 0; l < lines; l++) {
            int start = l * lineStep;
            // The line is copied out first so every average reads this pass's unblurred values,
            // not ones already written back.
            for (int i = 0; i < len; i++)
                line[i] = pix[start + i * step];
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // Near the ends the window is cut short and n counts only the pixels inside it: at
                // i = 0 with radius 8 it averages 9.
                for (int j = Math.max(0, i - radius); j <= Math.min(len - 1, i + radius); j++, n++) {
                    // The unsigned shift keeps alpha in 0 to 255 instead of sign-extending it to a
                    // negative number.
                    a += line[j] >>> 24;
                    r += (line[j] >> 16) & 0xff;
                    g += (line[j] >> 8) & 0xff;
                    b += line[j] & 0xff;
                }
                pix[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    public static Bitmap getScreenShotBitmap(View view) {
        // Bitmap.createBitmap rejects zero sizes, so a view that hasn't been laid out still gets a
        // 1×1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Shares the text, with the image shown in the ImageView when there is one.
     */
    public static void shareItem(Context context, ImageView image, String text) {
        Drawable drawable = image == null ? null : image.getDrawable();
        // Only a BitmapDrawable yields an image; any other drawable, or a null view, shares the
        // text alone.
        if (drawable instanceof BitmapDrawable)
            shareItemBitmap(context, ((BitmapDrawable) drawable).getBitmap(), text);
        else
            share(context, new Intent(Intent.ACTION_SEND).setType("text/plain"), text);
    }

    public static void shareItemBitmap(Context context, Bitmap bitmap, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Samaj", null);
        // insertImage returns null when it can't store the image; the intent then stays plain
        // text.
        if (path != null)
            intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
        share(context, intent, text);
    }

    private static void share(Context context, Intent intent, String text) {
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, "Share via"));
    }

    public static void rateUs(Activity activity) {
        String id = activity.getPackageName();
        try {
            // The market scheme opens the store app; when nothing handles it, the web store page
            // opens instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }

    /**
     * Tells the server this install's version; when it knows a newer one, offers the store page.
     */
    public static void checkUpdate(final Activity activity) {
        int version = 0;
        try {
            // If the lookup fails the version stays 0 and the check is still sent.
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestURL(activity, "https://portal.example/community/api/checkUpdate?app_version=" + version, new VolleyResponse() {
            @Override
            public void onResponse(String response) {
                try {
                    // isFinishing keeps the dialog off an activity that started closing while the
                    // request ran.
                    if (new JSONObject(response).getInt("update") == 1 && !activity.isFinishing())
                        new AlertDialog.Builder(activity)
                                .setTitle("Update available")
                                .setMessage("A new version of the app is available.")
                                .setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        rateUs(activity);
                                    }
                                })
                                .setNegativeButton("LATER", null)
                                .show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    public static void displayFirebaseRegId(Activity activity) {
        Log.e("Firebase reg id", "" + Prefs.get().getFirebaseID());
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The file path behind a picked content Uri (or the Uri's own path when it has none).
     */
    public static String getPath(Uri uri, Context context) {
        String path = uri.getPath();
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            // Falls back to uri.getPath() when the query gives no cursor, no row or a null DATA
            // value.
            if (cursor.moveToFirst() && cursor.getString(0) != null)
                path = cursor.getString(0);
            cursor.close();
        }
        return path;
    }

    private static SimpleDateFormat format(String pattern, String zone) {
        // Locale.US keeps the digits the same whatever the device language.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone(zone));
        return format;
    }
}
