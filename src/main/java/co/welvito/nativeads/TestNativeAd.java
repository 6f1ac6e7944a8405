package co.welvito.nativeads;

import android.content.Context;

/**
 * The ad that test mode hands out: fixed text, no provider and no page.
 */
public class TestNativeAd extends NativeAd {

    public TestNativeAd(Context context) {
        // With no provider and no page, click reports nothing and opens nothing.
        super(context, null, "WelviTo test ad", "Test mode is on: no provider was asked.", null);
    }
}
