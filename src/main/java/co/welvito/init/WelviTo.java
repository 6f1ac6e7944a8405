package co.welvito.init;

import android.app.Activity;
import android.content.Context;

import co.welvito.common.ProviderUpdateAction;
import co.welvito.common.WelviToContext;
import co.welvito.interstitialads.InterstitialAdsManager;
import co.welvito.logger.AdsATALog;
import co.welvito.nativeads.NativeAdsManager;
import co.welvito.nativeads.WelviToNative;

/**
 * The static entry point of the library. An app initializes it with its context, then loads
 * native ads and shows interstitials through it.
 */
public final class WelviTo {
    // Both managers exist from the start, so a call before initialize finds nothing, not a crash.
    private static NativeAdsManager nativeAdsManager = new NativeAdsManager();
    private static InterstitialAdsManager interstitialAdsManager = new InterstitialAdsManager();
    private static boolean testMode = false;

    /**
     * Both managers get the same context. Interstitial adapters are built and inited here with the
     * activity; native providers are built only when ads are loaded.
     */
    public static void initialize(Activity activity, WelviToContext welviToContext) {
        nativeAdsManager.initialize(welviToContext);
        interstitialAdsManager.initialize(activity, welviToContext);
    }

    public static boolean isLoggingEnabled() {
        return AdsATALog.logEnabled;
    }

    /**
     * In test mode native requests get test ads and no provider is asked.
     */
    public static void setTestMode(boolean enabled) {
        testMode = enabled;
    }

    public static boolean isTestModeEnabled() {
        return testMode;
    }

    /**
     * Asks for count ads. random and async pass straight to WelviToNative.loadAd, and results come
     * only through adLoadListener.
     */
    public static void loadNativeAds(Context context, int count, boolean random, boolean async,
            WelviToNative.AdLoadListener adLoadListener) {
        nativeAdsManager.loadAds(context, count, random, async, adLoadListener);
    }

    public static boolean isInterstitialAvailable() {
        return interstitialAdsManager.isAvailable();
    }

    public static boolean showInterstitial() {
        return interstitialAdsManager.show();
    }

    /**
     * Call this from the Activity's matching lifecycle method so that every interstitial SDK gets
     * RESUME and PAUSE.
     */
    public static void onResume(Activity activity) {
        interstitialAdsManager.updateProviders(ProviderUpdateAction.RESUME, activity);
    }

    public static void onPause(Activity activity) {
        interstitialAdsManager.updateProviders(ProviderUpdateAction.PAUSE, activity);
    }
}
