package co.welvito;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import co.welvito.backend.BackendStandIn;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/**
 * Runs each test with a started backend stand-in and an Activity that Robolectric built.
 */
public abstract class BackendTestBase {
    protected BackendStandIn backend = new BackendStandIn();
    protected Activity activity;

    @Before
    public void startBackend() throws Exception {
        backend.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Waits for work done on other threads, running what they post to the main looper meanwhile.
     */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // Polls every 10 ms for up to 10 s.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline)
                fail("Timed out waiting");
            // Without idling, results posted to the main looper never run under Robolectric, and
            // the condition stays false.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Waits for an event that holds every one of the parts.
     */
    protected void awaitEvent(final String... parts) throws Exception {
        // All parts must appear in one event. Parts spread over two events do not count: with
        // parts a and b and events "a" and "b", nothing matches.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String event : backend.getEvents()) {
                    int found = 0;
                    for (String part : parts) {
                        found += event.contains(part) ? 1 : 0;
                    }
                    if (found == parts.length)
                        return true;
                }
                return false;
            }
        });
    }
}
