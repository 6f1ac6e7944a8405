/*
 * Runs one app session end to end in Robolectric against a local BackendStandIn. It configures one
 * supersonic interstitial and one rtb native provider, initializes WelviTo, loads and clicks
 * native ads, then shows and closes an interstitial. At the end it prints the events the backend
 * received. It asserts nothing, so a failure shows up only as an exception or in the printed log.
 */
package co.welvito.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;

import co.welvito.backend.BackendStandIn;
import co.welvito.common.AdProviderDTO;
import co.welvito.common.WelviToContext;
import co.welvito.init.WelviTo;
import co.welvito.logger.AdsATALog;
import co.welvito.nativeads.NativeAd;
import co.welvito.nativeads.WelviToNative;

import com.ironsource.mediationsdk.IronSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays an app that uses WelviTo, against the backend stand-in. Run it with
 * mvn test -Dtest=ExampleApp
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

    @Test
    public void run() throws Exception {
        BackendStandIn backend = new BackendStandIn();
        backend.start();
        // Sends Robolectric's captured log lines to the console, and the INFO level lets
        // AdsATALog.i lines through.
        ShadowLog.stream = System.out;
        AdsATALog.setLogLevel(Log.INFO);

        WelviToContext context = new WelviToContext();
        context.setTargetingParam("age", "27");
        context.setTargetingParam("gender", "female");
        context.addProvider("interstitial", new AdProviderDTO("supersonic", "example-app-key", 1.2));
        context.addProvider("native", new AdProviderDTO("rtb", "example-app", 0.8));
        // Must be set before any load or report, since both read the base URL for each request.
        context.setBaseUrl(backend.getUrl());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WelviTo.initialize(activity, context);

        final List<NativeAd> loaded = new ArrayList<NativeAd>();
        // Asks for a count of 3 with random and async both off; only onLoadAd keeps anything.
        WelviTo.loadNativeAds(activity, 3, false, false, new WelviToNative.AdLoadListener() {
            public boolean onShouldSkipRTBProviders() {
                return false;
            }

            public void onLoadAd(List<NativeAd> ads, String usedProviderId) {
                loaded.addAll(ads);
            }

            public WelviToNative.Action onFailLoadAd(String errorDesc, String usedProviderId) {
                return WelviToNative.Action.NONE;
            }

            public void onFailLoadAdAllProviders() {
            }
        });
        // Polls up to 500 times at 10 ms each, about five seconds, and idles the main looper so
        // work posted to it can run. loaded.get(0) below throws if no ads arrived in that time.
        for (int i = 0; i < 500 && loaded.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        for (NativeAd ad : loaded) {
            System.out.println("Native ad: " + ad.getTitle());
        }
        loaded.get(0).click();

        // show is only tried when an ad is ready; closeInterstitial then ends the shown ad as a
        // user would.
        if (WelviTo.isInterstitialAvailable() && WelviTo.showInterstitial())
            IronSource.closeInterstitial();

        // Gives the LogApi threads time to deliver their events before they are printed.
        Thread.sleep(500);
        System.out.println("The backend stand-in received:");
        for (String event : backend.getEvents()) {
            System.out.println("  " + event);
        }
        backend.stop();
    }
}
