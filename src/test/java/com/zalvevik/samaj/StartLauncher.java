package com.zalvevik.samaj;

import com.zalvevik.samaj.activities.start_activity.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric, its host: the backend stand-in on a free port, then the launcher
 * activity, and writes a picture of its screen to target/screens/start.png. Left out of the test run;
 * README names the command that runs it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLauncher extends AppTestBase {

    @Test
    public void start() throws Exception {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        System.out.println("screen: " + screenshot(activity, "start").getAbsolutePath());
    }
}
