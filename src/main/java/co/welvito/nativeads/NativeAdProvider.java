package co.welvito.nativeads;

import android.content.Context;

import co.welvito.common.AdProviderDTO;

import java.util.List;

/**
 * A source of native ads. It reports each load to its OnAdLoadListener and each click on one of
 * its ads to its OnAdClickListener.
 */
public abstract class NativeAdProvider {
    protected Context context;
    /**
     * Its name is the id that getProviderId returns.
     */
    protected AdProviderDTO provider;
    protected OnAdLoadListener onAdLoadListener;
    private OnAdClickListener onAdClickListener;

    protected NativeAdProvider(Context context, AdProviderDTO provider, OnAdLoadListener onAdLoadListener) {
        this.context = context;
        this.provider = provider;
        this.onAdLoadListener = onAdLoadListener;
    }

    /**
     * Starts loading count ads. The result arrives through the OnAdLoadListener.
     */
    public abstract void loadAd(int count);

    /**
     * True for providers whose winning bidder getRtbProviderId reports.
     */
    public abstract boolean isRTB();

    /**
     * The bidder that won the last load, or null when there is none.
     */
    public abstract String getRtbProviderId();

    public String getProviderId() {
        return provider.getProviderName();
    }

    public void setOnAdClickListener(OnAdClickListener onAdClickListener) {
        this.onAdClickListener = onAdClickListener;
    }

    /**
     * Called by NativeAd.click; when no listener is set, the click goes nowhere.
     */
    void notifyAdClick() {
        if (onAdClickListener != null)
            onAdClickListener.onAdClick(this);
    }

    /**
     * These listeners may be called on a worker thread, as ProviderRTB does.
     */
    public interface OnAdLoadListener {
        void onLoadAdSuccess(List<NativeAd> nativeAds, NativeAdProvider provider);

        void onLoadAdFailed(String errorDescribe, NativeAdProvider provider);
    }

    public interface OnAdClickListener {
        void onAdClick(NativeAdProvider provider);
    }
}
