/*
 * Adapts the IronSource SDK's interstitial ads to the InterstitialProviderBase lifecycle.
 * isProviderInstalled checks by reflection whether the SDK classes are present. On API 23 or
 * higher, init sets targeting, mediation type and a log bridge, but only when given a different
 * activity than the one it holds. It then calls onAfterInit, which registers the listener,
 * initializes the SDK with the provider's app id and starts a load. The listener passes SDK events
 * to the base-class callbacks and loads a new ad after each close, while updateProviderSDK
 * forwards activity resume and pause to the SDK.
 */
package co.welvito.interstitialads;

import android.app.Activity;
import android.os.Build;

import co.welvito.common.WelviToContext;
import co.welvito.common.AdProviderDTO;
import co.welvito.common.ProviderUpdateAction;
import co.welvito.init.WelviTo;
import co.welvito.logger.AdsATALog;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.LogListener;

import java.lang.ref.WeakReference;
import java.util.Map;

public class ProviderSupersonic extends InterstitialProviderBase {

	/**
	 * Held weakly so this provider does not keep the activity alive; it starts empty, so the first
	 * init always configures the SDK.
	 */
	private WeakReference<Activity> mActivity = new WeakReference<Activity>(null);
    /**
     * Loads the SDK's main class by name and returns false on ClassNotFoundException, so callers
     * can find out that the SDK is absent without linking to it.
     */
    protected static boolean isProviderInstalled(){
        try {
            Class.forName("com.ironsource.mediationsdk.IronSource");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
    
    protected ProviderSupersonic(String adType, Map<String, AdProviderDTO> provider, InterstitialAdsManager interstitialAdsManager){
        super(adType, provider, interstitialAdsManager);
    }
    
    @Override
    public void showAd() {
        IronSource.showInterstitial();
    }

    @Override
    public boolean isAvailable() {
        
        // An ad counts as available only when the base class allows it and the SDK reports a
        // loaded interstitial.
        return super.isAvailable() && IronSource.isInterstitialReady();
    }

	@Override
	protected void init(Activity activity) {

        // Below API 23 (M) the load is failed at once and the SDK is never touched.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			loadFail("Supersonic support only android api 23 or higher");
			return;
		}

    	Activity cActivity = mActivity.get();
    	// Setup runs only for a new or different activity; a repeated init with the same activity
    	// does nothing, so the SDK is not initialized or loaded twice.
    	if (cActivity == null || !cActivity.equals(activity)) {
    		mActivity = new WeakReference<Activity>(activity);
    		
    		WelviToContext aContext = interstitialAdsManager.getWelviToContext();
    		String age = aContext.getTargetingParam("age");
    		String gender = aContext.getTargetingParam("gender");
    		
    		// Age is passed through only when the targeting parameter is set to a whole number.
    		if (age != null)
    			try {
    				IronSource.setAge(Integer.parseInt(age));
    			} catch (NumberFormatException e) {
    			}

    		// Only the exact lowercase values "male" and "female" are forwarded; any other value,
    		// or null, leaves gender unset.
    		if (gender != null && gender.equals("male"))
    			IronSource.setGender("male");
    		else if (gender != null && gender.equals("female"))
              IronSource.setGender("female");

            IronSource.setMediationType("WelviTo");
            
    		// SDK log lines are passed to the WelviTo log only while WelviTo logging is enabled.
    		IronSource.setLogListener(new LogListener(){
				@Override
				public void onLog(IronSourceLogger.IronSourceTag ironSourceTag, final String message, int logLevel) {
					if (WelviTo.isLoggingEnabled())
						AdsATALog.i(message);
				}
    		});
    		onAfterInit(activity);
    	}
	}
	
	protected void onAfterInit(Activity activity) {
		// The listener is registered before init and load so that the ready or failed callback for
		// this first load reaches this provider.
		IronSource.setInterstitialListener(mInterstitialListener);
		IronSource.init(activity, this.getProvider().getAppId(), IronSource.AD_UNIT.INTERSTITIAL);
        IronSource.loadInterstitial();
	}

	@Override
	public void updateProviderSDK(ProviderUpdateAction action,
			Activity activity) {
        switch (action) {
        case RESUME:
            IronSource.onResume(activity);
            break;
        case PAUSE:
            IronSource.onPause(activity);
            break;
        default:
            break;
    }
	}
	

    /**
     * Turns each SDK event into the matching base-class callback; an opened event has no
     * counterpart and is ignored.
     */
    private com.ironsource.mediationsdk.sdk.InterstitialListener mInterstitialListener = new com.ironsource.mediationsdk.sdk.InterstitialListener() {

		@Override
        public void onInterstitialAdReady() {
			ProviderSupersonic.this.loadSuccess();
        }

		@Override
        public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
            ProviderSupersonic.this.loadFail(ironSourceError.getErrorMessage());
        }

		@Override
        public void onInterstitialAdOpened() {

        }

		@Override
        public void onInterstitialAdClosed() {
			ProviderSupersonic.this.close();
			// The next interstitial is requested right after a close, so isAvailable can turn true
			// again without another init.
			IronSource.loadInterstitial();
        }

		@Override
        public void onInterstitialAdShowSucceeded() {
			ProviderSupersonic.this.start();
        }

		@Override
        public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
			ProviderSupersonic.this.showFailed();
        }

		@Override
        public void onInterstitialAdClicked() {
			ProviderSupersonic.this.click();
        }
    };
}
