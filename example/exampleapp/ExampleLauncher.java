package exampleapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import adserver.AdServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Boots the example activity in Robolectric, the Android host here, with the stand-in ad server
 * on this machine; an activity the SDK starts (a full-screen ad) is opened and then closed, as a
 * user would. Run: mvn -q test -Dtest=ExampleLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

    @Test
    public void run() throws Exception {
        AdServer server = AdServer.start();
        // Set before the activity is built, because onCreate builds the manager.
        System.setProperty("velvovik.config.url", server.url("/config/"));
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // The loop gives up after 20 seconds even if no callback sets finished.
        long end = System.currentTimeMillis() + 20_000;
        while (!activity.finished && System.currentTimeMillis() < end) {
            // Advances the paused main looper by 10 ms so that posted tasks run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                Class<? extends Activity> type = Class.forName(started.getComponent().getClassName())
                        .asSubclass(Activity.class);
                // Opening and at once finishing the full-screen ad's activity acts as the user
                // closing it.
                Robolectric.buildActivity(type, started).setup().get().finish();
            }
            // Leaves real time for background work, such as requests to the server, between looper
            // steps.
            Thread.sleep(10);
        }
        server.stop();
    }
}
