/*
 * Keeps the interstitial adapters, keyed by provider name, and routes the app's calls to them.
 * initialize builds and inits them from the context. isAvailable and show then walk them in
 * context order, and updateProviders forwards Activity lifecycle events to each. The context is
 * stored before any adapter is built, because adapters read it back through getWelviToContext when
 * they report events.
 */
package co.welvito.interstitialads;

import android.app.Activity;

import co.welvito.common.AdProviderDTO;
import co.welvito.common.ProviderUpdateAction;
import co.welvito.common.WelviToContext;
import co.welvito.logger.AdsATALog;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds one adapter for each interstitial provider of the context that it knows, in the
 * context's order.
 */
public class InterstitialAdsManager {
    /**
     * Serves as the key for both the context's provider list and each adapter's own DTO map.
     */
    static final String AD_TYPE = "interstitial";
    private WelviToContext welviToContext;
    private Map<String, InterstitialProviderBase> providers = new LinkedHashMap<String, InterstitialProviderBase>();

    public WelviToContext getWelviToContext() {
        return welviToContext;
    }

    /**
     * Builds the adapters that are missing, hands each the context's entry and inits it with the
     * activity. A second call builds no second set.
     */
    public void initialize(Activity activity, WelviToContext welviToContext) {
        this.welviToContext = welviToContext;
        for (String providerName : welviToContext.getProviderNames(AD_TYPE)) {
            InterstitialProviderBase adapter = providers.get(providerName);
            // Only the name "supersonic" gets an adapter, and only when
            // ProviderSupersonic.isProviderInstalled() is true; every other name is skipped.
            if (adapter == null && "supersonic".equals(providerName) && ProviderSupersonic.isProviderInstalled()) {
                adapter = new ProviderSupersonic(AD_TYPE, new HashMap<String, AdProviderDTO>(), this);
                providers.put(providerName, adapter);
            }
            if (adapter != null) {
                // Set before init, because the adapter's logging and reporting read its provider
                // name from this entry.
                adapter.provider.put(AD_TYPE, welviToContext.getProvider(providerName, AD_TYPE));
                adapter.init(activity);
            }
        }
    }

    public boolean isAvailable() {
        // True as soon as any adapter has an ad ready; before initialize there are no adapters, so
        // the result is false.
        for (InterstitialProviderBase adapter : providers.values()) {
            if (adapter.isAvailable())
                return true;
        }
        return false;
    }

    public boolean show() {
        // The first available adapter in context order wins. For example, with two ready adapters
        // only the first one shows, and the method returns true right after calling showAd.
        for (InterstitialProviderBase adapter : providers.values()) {
            if (adapter.isAvailable()) {
                adapter.showAd();
                return true;
            }
        }
        AdsATALog.i("#Interstitial: There is no available interstitial ad to show");
        return false;
    }

    public void updateProviders(ProviderUpdateAction action, Activity activity) {
        for (InterstitialProviderBase adapter : providers.values()) {
            adapter.updateProviderSDK(action, activity);
        }
    }
}
