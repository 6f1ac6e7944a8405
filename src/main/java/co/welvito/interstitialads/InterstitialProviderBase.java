package co.welvito.interstitialads;

import android.app.Activity;

import co.welvito.common.AdProviderDTO;
import co.welvito.common.ProviderUpdateAction;
import co.welvito.common.WelviToContext;
import co.welvito.logger.AdsATALog;
import co.welvito.logger.LogApi;

import java.util.Map;

/**
 * Base of the interstitial adapters. The adapter's SDK callbacks land here, where whether an ad is
 * ready is kept and the events are reported to the backend.
 */
public abstract class InterstitialProviderBase {

    protected String adType;
    // Keyed by ad type; InterstitialAdsManager puts the context's entry in it.
    final Map<String, AdProviderDTO> provider;
    protected InterstitialAdsManager interstitialAdsManager;
    /**
     * Only loadSuccess sets this to true, so once an ad starts, show skips this adapter until
     * another load succeeds.
     */
    private boolean available;

    protected InterstitialProviderBase(String adType, Map<String, AdProviderDTO> provider,
            InterstitialAdsManager interstitialAdsManager) {
        this.adType = adType;
        this.provider = provider;
        this.interstitialAdsManager = interstitialAdsManager;
    }

    public AdProviderDTO getProvider() {
        return provider.get(adType);
    }

    public abstract void showAd();

    protected abstract void init(Activity activity);

    public abstract void updateProviderSDK(ProviderUpdateAction action, Activity activity);

    /**
     * True from a successful load until the ad starts, its show fails or a load fails.
     */
    public boolean isAvailable() {
        return available;
    }

    /**
     * Only load results and clicks reach the backend; start, show failure and close are only
     * logged.
     */
    protected void loadSuccess() {
        available = true;
        report("did load ad", true, false, 0);
    }

    protected void loadFail(String error) {
        available = false;
        report("did FAIL load ad >> " + error, false, false, 72414);
    }

    protected void start() {
        log("did start ad");
        available = false;
    }

    protected void showFailed() {
        log("did FAIL show ad");
        available = false;
    }

    protected void close() {
        log("did close ad");
    }

    protected void click() {
        report("did click ad", true, true, 0);
    }

    private void log(String event) {
        AdsATALog.i(String.format("#Interstitial: %s %s", getProvider().getProviderName(), event));
    }

    private void report(String event, boolean success, boolean click, int errorCode) {
        log(event);
        WelviToContext welviToContext = interstitialAdsManager.getWelviToContext();
        String providerName = getProvider().getProviderName();
        // The provider's position in the context's interstitial order, for example 0 for the only
        // one, or -1 if the name is not listed.
        int providerIndex = welviToContext.getProviderNames(adType).indexOf(providerName);
        // Every report starts its own request thread and sends no RTB bidder and no extra.
        new LogApi(welviToContext, adType).send(success, click, providerIndex, providerName, null, errorCode, null);
    }
}
