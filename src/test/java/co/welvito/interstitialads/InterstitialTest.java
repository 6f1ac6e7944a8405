/*
 * Drives the supersonic interstitial adapter through WelviTo's static calls. Each test builds its
 * own context whose base URL points at the test backend. Checks read either the log, which holds
 * what the adapter passed to the SDK, or the backend's events. The events arrive from LogApi
 * threads, so they are awaited.
 */
package co.welvito.interstitialads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import co.welvito.BackendTestBase;
import co.welvito.common.AdProviderDTO;
import co.welvito.common.WelviToContext;
import co.welvito.init.WelviTo;
import co.welvito.logger.AdsATALog;

import com.ironsource.mediationsdk.IronSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest extends BackendTestBase {

    @Before
    public void turnLoggingOn() {
        // At INFO level, AdsATALog.i lines reach ShadowLog, where logged() looks for them.
        AdsATALog.setLogLevel(Log.INFO);
    }

    private void initialize(String appKey, String age, String gender) {
        WelviToContext context = new WelviToContext();
        context.setTargetingParam("age", age);
        context.setTargetingParam("gender", gender);
        context.addProvider("interstitial", new AdProviderDTO("supersonic", appKey, 1.5));
        context.setBaseUrl(backend.getUrl());
        WelviTo.initialize(activity, context);
    }

    // What the adapter tells the SDK reaches the library's log through the SDK's LogListener.
    private static boolean logged(String part) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(part))
                return true;
        }
        return false;
    }

    @Test
    public void showsTheAdAndLoadsTheNextOnClose() {
        initialize("app-key", "30", "female");
        // A numeric age and the gender "female" are passed on as given, together with the app key
        // from the context's DTO.
        assertTrue(logged("init appKey=app-key age=30 gender=female mediationType=WelviTo"));
        assertTrue(WelviTo.isInterstitialAvailable());

        assertTrue(WelviTo.showInterstitial());
        // Showing an ad ends availability until a new ad loads.
        assertFalse(WelviTo.isInterstitialAvailable());
        IronSource.closeInterstitial();
        // The test expects a new ad to be ready right after the close.
        assertTrue(WelviTo.isInterstitialAvailable());
    }

    @Test
    public void emptyAppKeyLeavesNothingToShow() throws Exception {
        initialize("", "30", "male");

        assertFalse(WelviTo.isInterstitialAvailable());
        assertFalse(WelviTo.showInterstitial());
        // An empty key makes the load fail, so loadFail reports success false with its error code.
        // The report comes from another thread, hence the wait.
        awaitEvent("\"adType\":\"interstitial\"", "\"success\":false", "\"errorCode\":72414");
    }

    @Test
    public void unusableTargetingIsNotPassedOn() {
        initialize("app-key", "thirty", "unknown");
        // A non-numeric age and an unlisted gender both reach the SDK as null.
        assertTrue(logged("age=null gender=null"));
    }

    @Test
    public void clickReachesTheBackend() throws Exception {
        initialize("app-key", "30", "male");
        WelviTo.showInterstitial();
        IronSource.clickInterstitial();
        // providerIndex is 0 because supersonic is the first and only interstitial name in the
        // context.
        awaitEvent("\"click\":true", "\"providerIndex\":0", "\"providerId\":\"supersonic\"");
    }

    @Test
    public void pauseAndResumeReachTheSdk() {
        initialize("app-key", "30", "male");
        WelviTo.onPause(activity);
        WelviTo.onResume(activity);
        // Both lifecycle calls travel through updateProviders to the adapter and on to the SDK.
        assertTrue(logged("IronSource onPause"));
        assertTrue(logged("IronSource onResume"));
    }
}
