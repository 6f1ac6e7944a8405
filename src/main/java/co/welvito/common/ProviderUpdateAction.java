package co.welvito.common;

/**
 * Activity lifecycle events that are passed on to the provider SDKs.
 */
public enum ProviderUpdateAction {
    /**
     * WelviTo.onResume and onPause send these to every interstitial adapter.
     */
    RESUME,
    PAUSE
}
