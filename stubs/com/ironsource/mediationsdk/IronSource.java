/*
 * Stand-in for the IronSource SDK, which no registry here serves: an ad network with no network and
 * nothing drawn. clickInterstitial and closeInterstitial play the person in front of a shown ad.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.LogListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

public class IronSource {

    public enum AD_UNIT {
        INTERSTITIAL
    }

    private static LogListener logListener;
    private static InterstitialListener interstitialListener;
    private static Integer age;
    private static String gender;
    private static String mediationType;
    private static String appKey;
    private static boolean ready;

    public static void setAge(int value) {
        age = value;
    }

    public static void setGender(String value) {
        gender = value;
    }

    public static void setMediationType(String value) {
        mediationType = value;
    }

    public static void setLogListener(LogListener listener) {
        logListener = listener;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    // A new session has no ad ready. The settings made before it go with this init only.
    public static void init(Activity activity, String key, AD_UNIT... adUnits) {
        appKey = key;
        ready = false;
        log(String.format("init appKey=%s age=%s gender=%s mediationType=%s",
                key, age, gender, mediationType));
        age = null;
        gender = null;
        mediationType = null;
    }

    public static void loadInterstitial() {
        if (appKey == null || appKey.length() == 0) {
            interstitialListener.onInterstitialAdLoadFailed(
                    new IronSourceError("init was not given an app key"));
            return;
        }
        ready = true;
        // The listener is called at once, inside this call, unlike IronSource, whose load goes
        // over the network and calls back later.
        interstitialListener.onInterstitialAdReady();
    }

    public static boolean isInterstitialReady() {
        return ready;
    }

    public static void showInterstitial() {
        if (!ready) {
            interstitialListener.onInterstitialAdShowFailed(
                    new IronSourceError("no interstitial is ready"));
            return;
        }
        ready = false;
        interstitialListener.onInterstitialAdOpened();
        interstitialListener.onInterstitialAdShowSucceeded();
    }

    // The person taps the shown ad.
    public static void clickInterstitial() {
        interstitialListener.onInterstitialAdClicked();
    }

    // The person closes the shown ad.
    public static void closeInterstitial() {
        interstitialListener.onInterstitialAdClosed();
    }

    public static void onResume(Activity activity) {
        log("onResume");
    }

    public static void onPause(Activity activity) {
        log("onPause");
    }

    private static void log(String message) {
        if (logListener != null)
            logListener.onLog(IronSourceLogger.IronSourceTag.API, "IronSource " + message, 1);
    }
}
