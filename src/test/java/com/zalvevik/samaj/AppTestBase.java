package com.zalvevik.samaj;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalvevik.samaj.DataStore.Prefs;
import com.zalvevik.samaj.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the backend stand-in runs in-process on a free port, the samaj.server
 * setting points the app at it, and Prefs start empty.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty("samaj.server", server.base());
        Prefs.get().clear();
    }

    @After
    public void stopServer() {
        System.clearProperty("samaj.server");
        server.stop();
    }

    /** Runs the main looper until the condition holds: replies arrive from other threads. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets replies still on their way arrive: a list screen loads on create and again on resume. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** A user row in the server's store. */
    protected JsonObject user(String firstname, String mobile) {
        JsonObject u = new JsonObject();
        u.addProperty("firstname", firstname);
        u.addProperty("surname", "Patel");
        u.addProperty("name", firstname + " Patel");
        u.addProperty("mobile", mobile);
        u.addProperty("location", "Surat");
        u.addProperty("image", "");
        u.addProperty("gender", "Male");
        u.addProperty("developer", 0);
        return server.db.table("users", "uid").insert(u);
    }

    /** A verified samaj row in the server's store. */
    protected JsonObject samaj(String name) {
        JsonObject s = new JsonObject();
        s.addProperty("name", name);
        s.addProperty("location", "Surat");
        s.addProperty("description", name + " of Surat");
        s.addProperty("email", "info@example.org");
        s.addProperty("msid", 1);
        s.addProperty("logo", "");
        s.addProperty("feature", "");
        s.addProperty("status", 1);
        return server.db.table("samajs", "sid").insert(s);
    }

    /** Makes the user a member of the samaj: approved (1 or 0) and admin (1 or 0). */
    protected JsonObject member(JsonObject user, JsonObject samaj, int approved, int isadmin) {
        JsonObject m = new JsonObject();
        m.addProperty("uid", user.get("uid").getAsString());
        m.addProperty("sid", samaj.get("sid").getAsString());
        m.addProperty("approved", approved);
        m.addProperty("isadmin", isadmin);
        m.addProperty("did", 0);
        m.addProperty("created", "2026-12-01 10:00:00");
        m.addProperty("msg", "");
        return server.db.table("members", "rid").insert(m);
    }

    /** Signs the user in to the samaj as the app does after login and joining. */
    protected static void signIn(JsonObject user, JsonObject samaj) {
        Prefs.get().setUid(user.get("uid").getAsString());
        if (samaj != null) {
            Prefs.get().setSid(samaj.get("sid").getAsString());
            Prefs.get().setLoggedIn(true);
        }
    }

    /** A small PNG file in the app's cache, as a gallery app or the camera leaves one. */
    protected static File png(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().fillRect(8, 8, 40, 30);
        ImageIO.write(image, "png", f);
        return f;
    }

    /** A multipart post to the server as the user's phone sends one (uid header, fields, a file "image"); the reply. */
    protected JsonObject multipart(String endpoint, JsonObject user, File image, String... fields) throws Exception {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("image", image.getName(), RequestBody.create(MediaType.parse("image/png"), image));
        for (int i = 0; i < fields.length; i += 2) body.addFormDataPart(fields[i], fields[i + 1]);
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(server.base() + "/api/" + endpoint)
                .header("uid", user.get("uid").getAsString()).post(body.build()).build()).execute()) {
            return new JsonParser().parse(r.body().string()).getAsJsonObject();
        }
    }

    /** Draws the activity's window into target/screens/NAME.png (needs GraphicsMode NATIVE). */
    protected static File screenshot(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        int w = 720, h = 1280;
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
