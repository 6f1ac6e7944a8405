/*
 * Drives native loading end to end through WelviTo's static calls against the test backend, with
 * one Listener per load recording every callback. Loads that finish on other threads are awaited
 * through BackendTestBase.await, which also runs work posted to the main looper. Test-mode loads
 * are checked right after the call. The cases cover full and partial fills, an unreachable
 * backend, unknown and skipped providers, an empty queue and clicks.
 */
package co.welvito.nativeads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import co.welvito.BackendTestBase;
import co.welvito.backend.BackendStandIn;
import co.welvito.common.AdProviderDTO;
import co.welvito.common.WelviToContext;
import co.welvito.init.WelviTo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class NativeAdsTest extends BackendTestBase {
    private Listener listener = new Listener();

    // Records the calls; done once ads came or all providers failed.
    private static class Listener implements WelviToNative.AdLoadListener, Callable<Boolean> {
        boolean skipRTB;
        /**
         * This is what onFailLoadAd answers; it stays null unless a test sets it.
         */
        WelviToNative.Action failAction;
        List<List<NativeAd>> loads = new ArrayList<List<NativeAd>>();
        int failures;
        boolean allFailed;

        public boolean onShouldSkipRTBProviders() {
            return skipRTB;
        }

        public void onLoadAd(List<NativeAd> ads, String usedProviderId) {
            // Stores a copy, so the record does not depend on the list the caller passed.
            loads.add(new ArrayList<NativeAd>(ads));
        }

        public WelviToNative.Action onFailLoadAd(String errorDesc, String usedProviderId) {
            failures++;
            return failAction;
        }

        public void onFailLoadAdAllProviders() {
            allFailed = true;
        }

        public Boolean call() {
            return !loads.isEmpty() || allFailed;
        }
    }

    @After
    public void turnTestModeOff() {
        // Test mode is a static flag in WelviTo, so it is cleared after each test to keep it from
        // affecting later ones.
        WelviTo.setTestMode(false);
    }

    private void initialize(String url, String... nativeProviders) {
        WelviToContext context = new WelviToContext();
        for (String name : nativeProviders) {
            // Every entry uses the same app id "app-1"; the tests expect it back in ad titles such
            // as "app-1 ad 3".
            context.addProvider("native", new AdProviderDTO(name, "app-1", 2.0));
        }
        context.setBaseUrl(url);
        WelviTo.initialize(activity, context);
    }

    @Test
    public void loadsThreeAdsInOneListAndReportsTheLoad() throws Exception {
        initialize(backend.getUrl(), "rtb");
        WelviTo.loadNativeAds(activity, 3, false, false, listener);

        await(listener);
        assertEquals(3, listener.loads.get(0).size());
        assertEquals("app-1 ad 3", listener.loads.get(0).get(2).getTitle());
        // The load report carries the answer's "bidder" value as rtbProviderId.
        awaitEvent("\"adType\":\"native\"", "\"success\":true", "\"providerId\":\"rtb\"",
                "\"rtbProviderId\":\"standin-bidder\"");
    }

    @Test
    public void testModeDeliversTestAdsWithoutAProvider() {
        initialize(backend.getUrl(), "rtb");
        WelviTo.setTestMode(true);

        WelviTo.loadNativeAds(activity, 2, false, false, listener);
        // No await is needed, because in test mode the ads are delivered before loadNativeAds
        // returns.
        assertEquals(1, listener.loads.size());
        assertEquals(2, listener.loads.get(0).size());
        assertTrue(listener.loads.get(0).get(0) instanceof TestNativeAd);

        WelviTo.loadNativeAds(activity, 2, false, true, listener);
        // An async load with count 2 yields two batches of one ad each, so there are three batches
        // in all.
        assertEquals(3, listener.loads.size());
        assertEquals(1, listener.loads.get(2).size());
        assertTrue(backend.getEvents().isEmpty());
    }

    @Test
    public void unansweredRequestsEndInAllProvidersFailed() throws Exception {
        BackendStandIn stopped = new BackendStandIn();
        // The backend is started and stopped at once, so nothing listens at its URL and every
        // request fails.
        stopped.start();
        stopped.stop();
        initialize(stopped.getUrl(), "rtb");
        listener.failAction = WelviToNative.Action.TRY_NEXT_PROVIDER;
        WelviTo.loadNativeAds(activity, 3, false, false, listener);

        await(listener);
        assertTrue(listener.allFailed);
        // With TRY_NEXT_PROVIDER and one provider, the test expects MAX_ATTEMPT_COUNT + 1 failed
        // attempts before onFailLoadAdAllProviders.
        assertEquals(WelviToNative.MAX_ATTEMPT_COUNT + 1, listener.failures);
    }

    @Test
    public void partialFillsEndWithTheAdsCollected() throws Exception {
        initialize(backend.getUrl(), "rtb");
        // Two ads in stock against a count of 3, so the load ends with one batch holding the two
        // collected.
        backend.setStock(2);
        WelviTo.loadNativeAds(activity, 3, false, false, listener);
        await(listener);
        assertEquals(2, listener.loads.get(0).size());

        // async: the two, an empty batch each pass, and no repeat
        final Listener async = new Listener();
        backend.setStock(2);
        WelviTo.loadNativeAds(activity, 3, false, true, async);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return async.loads.size() > WelviToNative.MAX_ATTEMPT_COUNT + 1;
            }
        });
        // Exactly MAX_ATTEMPT_COUNT + 2 batches are expected when the wait ends: one with the two
        // ads plus an empty one for each further pass.
        assertEquals(WelviToNative.MAX_ATTEMPT_COUNT + 2, async.loads.size());

        // the backend is gone when the last ad is asked for
        Listener stopping = new Listener();
        backend.setStock(2);
        WelviTo.loadNativeAds(activity, 3, false, false, stopping);
        // Spins while the main looper is idle, that is until work is posted after the first
        // answer, then stops the backend so the next request fails.
        while (shadowOf(Looper.getMainLooper()).isIdle())
            Thread.sleep(10);
        backend.stop();
        await(stopping);
        assertEquals(2, stopping.loads.get(0).size());
    }

    @Test
    public void queueRules() throws Exception {
        // "unknown" builds no provider, yet rtb is reported with providerIndex 1, its place in the
        // context's list.
        initialize(backend.getUrl(), "unknown", "rtb");
        WelviTo.loadNativeAds(activity, 2, false, false, listener);
        await(listener);
        awaitEvent("\"providerIndex\":1", "\"providerId\":\"rtb\"");

        Listener skipping = new Listener();
        skipping.skipRTB = true;
        WelviTo.loadNativeAds(activity, 2, false, false, skipping);
        await(skipping);
        assertTrue(skipping.allFailed);
        // With RTB skipped no provider is tried, so the load ends all-failed without any
        // onFailLoadAd call.
        assertEquals(0, skipping.failures);
    }

    @Test
    public void noNativeProviderCallsNoListener() {
        initialize(backend.getUrl());
        WelviTo.loadNativeAds(activity, 2, false, false, listener);
        shadowOf(Looper.getMainLooper()).idle();

        // With no native entries neither callback runs and allFailed stays false, even after the
        // main looper idles.
        assertEquals(0, listener.loads.size() + listener.failures);
        assertFalse(listener.allFailed);
    }

    @Test
    public void clickReachesTheBackendAndOpensThePage() throws Exception {
        initialize(backend.getUrl(), "rtb");
        WelviTo.loadNativeAds(activity, 1, false, false, listener);
        await(listener);
        listener.loads.get(0).get(0).click();

        awaitEvent("\"adType\":\"native\"", "\"click\":true");
        // NativeAd.click starts the ACTION_VIEW intent on the activity passed to loadNativeAds, so
        // that activity's shadow records it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(backend.getUrl() + "/ads/1", intent.getDataString());
    }
}
