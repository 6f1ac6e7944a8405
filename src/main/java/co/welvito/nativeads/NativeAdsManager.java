/*
 * Holds the context for native ads and turns provider entries into NativeAdProvider objects.
 * loadAds hands this manager to WelviToNative, which runs the load. getProviderQueue reads the
 * context, so it needs initialize to have run first; isInitialized lets a caller check that.
 */
package co.welvito.nativeads;

import android.content.Context;

import co.welvito.common.AdProviderDTO;
import co.welvito.common.WelviToContext;

import java.util.List;

/**
 * Builds the native providers of the context that WelviTo hands it.
 */
public class NativeAdsManager {
    static final String AD_TYPE = "native";
    private WelviToContext welviToContext;

    public void initialize(WelviToContext welviToContext) {
        this.welviToContext = welviToContext;
    }

    public boolean isInitialized() {
        return welviToContext != null;
    }

    public WelviToContext getWelviToContext() {
        return welviToContext;
    }

    public List<String> getProviderQueue() {
        return welviToContext.getProviderNames(AD_TYPE);
    }

    /**
     * Builds the provider for a name this manager knows. Any other name gives null.
     */
    public NativeAdProvider getProvider(Context context, AdProviderDTO provider,
            NativeAdProvider.OnAdLoadListener listener) {
        // Only "rtb" is known here. Its ProviderRTB gets this manager's context, so it reads the
        // base URL afresh at each load.
        if ("rtb".equals(provider.getProviderName()))
            return new ProviderRTB(context, provider, listener, welviToContext);
        return null;
    }

    public void loadAds(Context context, int count, boolean random, boolean async,
            WelviToNative.AdLoadListener adLoadListener) {
        WelviToNative.loadAd(this, context, count, random, async, adLoadListener);
    }
}
