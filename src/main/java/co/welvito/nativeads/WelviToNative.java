/*
 * Runs one native-ad request by walking a queue of provider ids until the requested count of ads
 * is collected or loading stops. The static loadAd builds an instance, keeps it in adRequests
 * until it completes, and takes the first step. Each step asks the provider at
 * currentProviderIndex for the missing ads. The provider calls back into onLoadAdSuccess or
 * onLoadAdFailed, which post to the main thread, record the result through LogApi, and notify the
 * AdLoadListener. That listener then decides whether to try the next provider, start again from
 * the head of the queue, retry, or stop. In async mode each batch goes to the listener as it
 * arrives. In sync mode the ads are collected and handed over in one call. Passing the end of the
 * queue wraps to its start and counts as one attempt, up to MAX_ATTEMPT_COUNT.
 */
package co.welvito.nativeads;

import android.content.Context;
import android.os.Handler;

import co.welvito.common.AdProviderDTO;
import co.welvito.init.WelviTo;
import co.welvito.logger.AdsATALog;
import co.welvito.logger.LogApi;

import java.util.ArrayList;
import java.util.List;

public final class WelviToNative implements NativeAdProvider.OnAdLoadListener, NativeAdProvider.OnAdClickListener {

    /**
     * Caps how many times loading may wrap past the end of the queue before the request ends.
     */
    public static final int MAX_ATTEMPT_COUNT = 5;
    private Context context;
    private NativeAdsManager nativeAdsManager;
    private AdLoadListener adLoadListener;
    private List<String> queue;
    private int currentProviderIndex;
    private int lastLoadedProviderIndex;
    private int count;
    private boolean random;
    private boolean async;

    /**
     * Ads collected so far for this request; comparing its size with count decides whether more
     * are requested.
     */
    private List<NativeAd> ads = new ArrayList<NativeAd>();

    int attemptCount = 0;

    private LogApi logApi;
    
    /**
     * Requests still in progress, held here until onCompletion removes them; adds and removes are
     * synchronized on the list itself.
     */
    private static List<WelviToNative> adRequests = new ArrayList<WelviToNative>();

    protected static void loadAd(NativeAdsManager nativeAdsManager,
            Context context, int count, boolean random, boolean async,
            AdLoadListener adLoadListener) {

        // Both guards only log and return, so the listener gets no callback when the manager is
        // not initialized or the queue is empty.
        if (!nativeAdsManager.isInitialized())
        {
            AdsATALog.i("#WelviToNative NOTIFICATION: There is no available Native AdProvider. Probably you didn't initialize this adType.");
            return;
        }

        List<String> queue = nativeAdsManager.getProviderQueue();
        if (queue.size() == 0)
        {
            AdsATALog.i("#WelviToNative NOTIFICATION: There is no available Native AdProvider. Probably you didn't initialize this adType.");
            return;
        }

        WelviToNative adapter = new WelviToNative(
                nativeAdsManager,
                context,
                queue,
                count,
                random,
                async,
                adLoadListener
        );
        
        synchronized (adRequests) {
			adRequests.add(adapter);
		}
        
        AdsATALog.i(String.format(
                "#WelviToNative: Start loading %s providers", queue.size()));
        // The first step uses index 0 because currentProviderIndex starts at its default of zero.
        adapter.makeStep(Action.RETRY_SAME_PROVIDER);
    }

    private WelviToNative(NativeAdsManager nativeAdsManager,
            Context context, List<String> queue, int count, boolean random,
            boolean async, AdLoadListener adLoadListener) {
        super();

        this.nativeAdsManager = nativeAdsManager;
        this.context = context;
        this.queue = queue;
        this.count = count;
        this.random = random;
        this.async = async;
        this.adLoadListener = adLoadListener;

        this.logApi = new LogApi(nativeAdsManager.getWelviToContext(), "native");
    }
    
    private static void onCompletion(WelviToNative adapter) {
    	synchronized (adRequests) {
    		adRequests.remove(adapter);
		}
    }

    private void loadAd() {
        // Test mode contacts no provider: async gets count calls with one test ad each, sync gets
        // a single call with count test ads, and the request then ends.
        if (WelviTo.isTestModeEnabled()) {
            if (this.async) {
                for (int i = 0; i < count; i++) {
                    List<NativeAd> testAds = new ArrayList<NativeAd>();
                    testAds.add(new TestNativeAd(context));
                    adLoadListener.onLoadAd(testAds, "test");
                }
            } else {
                List<NativeAd> testAds = new ArrayList<NativeAd>();
                for (int i = 0; i < count; i++) {
                	testAds.add(new TestNativeAd(context));
                }
                adLoadListener.onLoadAd(testAds, "test");
            }
            onCompletion(this);
            return;
        }

        if (queue.size() <= currentProviderIndex) {
            currentProviderIndex = 0;
            
            // With count 3 and one ad collected, the queue is walked again up to 5 more times; a
            // request for a single ad that has collected none ends after its first full pass.
            if (attemptCount < MAX_ATTEMPT_COUNT && !(count == 1 && ads.size()==0))
            	attemptCount++;
            else {

                // When stopping, a sync request delivers the ads it collected; async ones went out
                // already. Only a request with none collected reports that all providers failed.
                if (ads.size() > 0) {
                    if (!async)
                        adLoadListener.onLoadAd(ads, "");
                } else
                    notifyFailLoadAdAllProviders();
                
                onCompletion(this);
                
                return;
            }
        }

        String providerName = queue.get(currentProviderIndex);
        AdsATALog.i(String.format("#WelviToNative: Selected provider %s",
                providerName));

        boolean skipRTB = false;
        NativeAdProvider provider = sharedProvider(providerName);

        if (adLoadListener != null) {
            skipRTB = adLoadListener.onShouldSkipRTBProviders();
        }

        // An unreachable or skipped provider moves on to the next index without calling the
        // listener's fail hook.
        if (provider == null) {
            AdsATALog.i(String.format(
                    "#WelviToNative: Unreachable provider %s", providerName));
            AdsATALog.i("#WelviToNative: Trying NEXT one");
            makeStep(Action.TRY_NEXT_PROVIDER);
        } else if (provider.isRTB() && skipRTB) {
            AdsATALog.i(String.format(
                    "#WelviToNative: RTB Provider Skiped by DELEGATE >> id = %s",
                    providerName));
            AdsATALog.i("#WelviToNative: Trying NEXT one");
            makeStep(Action.TRY_NEXT_PROVIDER);
        } else {
            AdsATALog.i(String.format(
                    "#WelviToNative: REQUEST ADS on provider %s", providerName));
            // Asks only for the shortfall; for example, count 5 with 2 already collected requests
            // 3.
            provider.loadAd(count - this.ads.size());
        }
    }

    private void makeStep(Action action) {
        switch (action) {
        case RETRY_SAME_PROVIDER:
            loadAd();
            break;
        case TRY_NEXT_PROVIDER:
            currentProviderIndex++;
            loadAd();
            break;
        case NONE:
        default:
        	onCompletion(this);
            break;
        }
    }

    // ///////////////////////////////////////////////
    // Native Network Listener Callbacks
    // ///////////////////////////////////////////////

    @Override
    public void onLoadAdSuccess(final List<NativeAd> nativeAds,
            final NativeAdProvider provider) {
        // Registers this object for clicks so that onAdClick can log them.
        provider.setOnAdClickListener(this);
        if (nativeAds != null) {
            lastLoadedProviderIndex = currentProviderIndex;
            
			// Logging and notification run on the main looper, but onCompletion runs at once, so
			// the request leaves adRequests before the posted notification, which may still start
			// further loads.
			Handler handler = new Handler(context.getMainLooper());
			handler.post(new Runnable() {

				@Override
				public void run() {
		            logApi.send(true, false, currentProviderIndex, provider.getProviderId(), provider.getRtbProviderId(), 0, null);
		            notifyLoadAd(nativeAds);
				}
			});
            onCompletion(this);
        } else {
            // A null list is treated as a failure of the same provider, with a fixed description.
            onLoadAdFailed("ERROR parsing received Ad", provider);
        }
    }

    @Override
    public void onLoadAdFailed(final String errorDescribe, final NativeAdProvider provider) {
    	Handler handler = new Handler(context.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
		        logApi.send(false, false, currentProviderIndex, provider.getProviderId(), provider.getRtbProviderId(), 72414, null);
		        // The listener's answer to the failure decides the next step; NONE ends the
		        // request.
		        Action action = notifyFailLoadAd(errorDescribe);
		        makeStep(action);
			}
		});

    }

    @Override
    public void onAdClick(NativeAdProvider provider) {
        // The click log uses the provider's position found by indexOf, which is -1 if its id is
        // not in the queue.
        logApi.send(true, true, queue.indexOf(provider.getProviderId()), provider.getProviderId(), provider.getRtbProviderId(), 0, null);
    }

    // ////////////////////////////////////////////////
    // AdProvider Shared Instance
    // ////////////////////////////////////////////////
    private NativeAdProvider sharedProvider(String providerName) {
        // Provider settings are looked up from the queue entry at currentProviderIndex for the
        // "native" type, and the manager returns a provider that reports back to this object.
        AdProviderDTO provider = this.nativeAdsManager.getWelviToContext()
                .getProvider(queue.get(currentProviderIndex), "native");
        AdsATALog.i(String.format("#WelviToNative: init provider %s: %s",
                provider.getProviderName(), provider.getProviderECPM()));
        return nativeAdsManager.getProvider(context, provider, this);

    }

    // ///////////////////////////////////////////////////
    // WelviToNative Listener Notifiers
    // ///////////////////////////////////////////////////
    private void notifyLoadAd(final List<NativeAd> nativeAds) {
        String providerName = "";
        // If the index is out of range, the provider name stays empty and the range problem is
        // only logged.
        if (currentProviderIndex < queue.size()) {
            providerName = queue.get(currentProviderIndex);
        } else {
            AdsATALog
                    .i(String
                            .format("#WelviToNative: Current Provider Index = %s is not in Providers Queue range = {0,%s}",
                                    currentProviderIndex, queue.size()));
        }
        AdsATALog.i(String.format("#WelviToNative: Did load ad >> provider id %s",
                providerName));
        if (this.adLoadListener != null) {
            // Ads are collected only when a listener is present; without one, nothing is recorded
            // or delivered.
            this.ads.addAll(nativeAds);
            if (this.async) {
                this.adLoadListener.onLoadAd(nativeAds, providerName);
                if (this.ads.size() < this.count) {
                    // In random mode, or after an empty batch, the next provider is tried.
                    // Otherwise loading restarts from the head of the queue.
                    if (this.random || nativeAds.isEmpty())
                        makeStep(Action.TRY_NEXT_PROVIDER);
                    else {
                        // For example, with count 3 and a non-random queue whose first provider
                        // returns 2 ads, loading restarts at index 0 and asks that provider for 1
                        // more.
                        currentProviderIndex = 0;
                        loadAd();
                    }
                }
            } else {
                // Sync mode keeps loading until count is reached and then delivers every collected
                // ad in one call, tagged with the current provider's name.
                if (!this.async && this.ads.size() < this.count) {
                    if (this.random || nativeAds.isEmpty())
                        makeStep(Action.TRY_NEXT_PROVIDER);
                    else {
                        currentProviderIndex = 0;
                        this.loadAd();
                    }
                } else {
                    this.adLoadListener.onLoadAd(this.ads, providerName);
                }
            }
        }
    }

    private Action notifyFailLoadAd(final String errorDesc) {
        String providerName = "";
        if (currentProviderIndex < queue.size()) {
            providerName = queue.get(currentProviderIndex);
        } else {
            AdsATALog
                    .i(String
                            .format("#WelviToNative: Current Provider Index = %s is not in Providers Queue range = {0,%s}",
                                    currentProviderIndex, queue.size()));
        }
        AdsATALog.i(String.format(
                "#WelviToNative: Did FAIL load ad >> provider id %s",
                providerName));
        // NONE is the fallback when there is no listener or when the listener returns null.
        Action action = Action.NONE;
        if (adLoadListener != null) {
            action = adLoadListener.onFailLoadAd(errorDesc, providerName);
            if (action == null) {
                action = Action.NONE;
            }
        }
        // This switch only logs and, for NONE, ends the request; the retry or move itself happens
        // in makeStep with the returned action.
        switch (action) {
        case RETRY_SAME_PROVIDER:
            AdsATALog.i("#WelviToNative: Trying SAME one");
            break;
        case TRY_NEXT_PROVIDER:
            AdsATALog.i("#WelviToNative: Trying NEXT one");
            break;
        case NONE:
        default:
            AdsATALog.i(String.format(
                    "#WelviToNative: STOPED loading by Delegate >> %s",
                    adLoadListener));

            // A sync request hands over the ads it collected before it ends.
            if (!async && ads.size() > 0)
                adLoadListener.onLoadAd(ads, "");
            onCompletion(this);
        }

        return action;
    }

    private void notifyFailLoadAdAllProviders() {
        AdsATALog
                .i("#WelviToNative: All Providers did FAIL load ad");
        if (adLoadListener != null) {
            // Posted to the main looper so this callback reaches the listener on the same thread
            // as the other load notifications.
            Handler handler = new Handler(context.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    adLoadListener.onFailLoadAdAllProviders();
                }
            });
        }
    }

    // ///////////////////////////////////////////////
    // WelviToNative Action
    // ///////////////////////////////////////////////
    public static enum Action {
        /**
         * Action that stops loading
         */
        NONE,
        /**
         * Action that choose attempt to load another ad from same provider
         */
        RETRY_SAME_PROVIDER,
        /**
         * Action that choose attempt to load another ad from another provider
         * in queue
         */
        TRY_NEXT_PROVIDER
    }

    /**
     * Implemented by the caller of loadAd; its answers steer the request, through the RTB skip
     * flag for each provider and the Action returned after each failure.
     */
    public interface AdLoadListener {

        /**
         * Called before an ad is requested from a provider.
         * 
         * @return true to skip RTB providers for this ad attempt
         */
        boolean onShouldSkipRTBProviders();

        /**
         * Called when a ad load succeed. This method will be called in all case
         * when provider load succeed until count of ads is not full.
         * @param usedProviderId
         */
        void onLoadAd(List<NativeAd> ads, String usedProviderId);

        /**
         * Called when a ad load failed.
         * Return an Action to indicate what should adapter do.
         * Default Action if returned value is null will be Action.NONE
         * @param usedProviderId
         */
        Action onFailLoadAd(String errorDesc, String usedProviderId);

        /**
         * Called when all providers in control queue failed load.
         */
        void onFailLoadAdAllProviders();
    }
}
