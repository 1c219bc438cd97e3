/*
 * Checks three helpers in Constants: turning a ball count into overs, pointing URLs at the
 * samaj.server setting, and resizing bitmaps into JPEG files no larger than a maximum side.
 */
package com.zalvevik.samaj.constants;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalvevik.samaj.AppTestBase;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;

import static org.junit.Assert.assertEquals;

/** The rules of Constants that the jobs rest on. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConstantsTest extends AppTestBase {

    @Test
    public void oversCountSixBallsAndShowTheRestAsTenths() {
        // Whole overs of six balls, with the remaining balls as tenths. For example, 7 is 1 over
        // and 1 ball, giving 1.1; 119 is 19 overs and 5 balls, giving 19.5; 12 is exactly 2.0.
        assertEquals(0f, Constants.getOver(0), 0.001f);
        assertEquals(0.5f, Constants.getOver(5), 0.001f);
        assertEquals(1.1f, Constants.getOver(7), 0.001f);
        assertEquals(2.0f, Constants.getOver(12), 0.001f);
        assertEquals(19.5f, Constants.getOver(119), 0.001f);
    }

    @Test
    public void urlsGoToTheServerSettingOnlyWhenItIsSet() {
        // Scheme, host and port are replaced by the setting, while path and query are kept. A URL
        // already on the base is returned unchanged.
        String base = server.base();
        assertEquals(base + "/samaj/api/fetchSamaj?sid=3&uid=7",
                Constants.getURL("http://community-app.example/samaj/api/fetchSamaj?sid=3&uid=7"));
        assertEquals(base + "/api/login?mobile=9876543210", Constants.getURL(base + "/api/login?mobile=9876543210"));
        // A trailing slash on the setting does not double the slash, and an https URL with a port
        // is rewritten the same way.
        System.setProperty("samaj.server", base + "/");
        assertEquals(base + "/app/api/addPost", Constants.getURL("https://backend.example:8443/app/api/addPost"));
        // With the property cleared, URLs are returned untouched.
        System.clearProperty("samaj.server");
        assertEquals("http://portal.example/community/api/login?mobile=1",
                Constants.getURL("http://portal.example/community/api/login?mobile=1"));
    }

    @Test
    public void resizedImagesFitTheMaxSize() throws Exception {
        // The aspect ratio is kept. 3000x1500 with max 1024 becomes 1024x512. 600x2048 with max
        // 512 becomes 150x512, since 600 × 512 / 2048 = 150. 300x200 is already within 512 and
        // keeps its size.
        assertSize(Constants.resizeImage(Bitmap.createBitmap(3000, 1500, Bitmap.Config.ARGB_8888), 1024, false), 1024, 512);
        assertSize(Constants.resizeImage(Bitmap.createBitmap(600, 2048, Bitmap.Config.ARGB_8888), 512f, false), 150, 512);
        assertSize(Constants.resizeImage(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888), 512f, false), 300, 200);
    }

    private static void assertSize(File jpeg, int width, int height) throws Exception {
        try (FileInputStream in = new FileInputStream(jpeg)) {
            // Decodes the JPEG the helper wrote, to read its pixel size.
            Bitmap b = BitmapFactory.decodeStream(in);
            assertEquals(width + "x" + height, b.getWidth() + "x" + b.getHeight());
        }
    }
}
