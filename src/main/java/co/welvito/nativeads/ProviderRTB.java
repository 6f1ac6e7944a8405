/*
 * Fetches native ads with one HTTP GET per load on a new thread and turns the JSON answer into
 * NativeAd objects. Both listener callbacks run on that worker thread, not on the caller's. The
 * answer must hold an "ads" array of objects with "title", "description" and "url" strings, plus a
 * "bidder" string that getRtbProviderId then returns.
 */
package co.welvito.nativeads;

import android.content.Context;

import co.welvito.common.AdProviderDTO;
import co.welvito.common.WelviToContext;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The library's own RTB provider: the WelviTo backend runs the auction and answers with the
 * winning bidder and its ads.
 */
public class ProviderRTB extends NativeAdProvider {

    private WelviToContext welviToContext;
    /**
     * Declared volatile because the worker thread writes it while other threads read it through
     * getRtbProviderId.
     */
    private volatile String rtbProviderId;

    protected ProviderRTB(Context context, AdProviderDTO provider, OnAdLoadListener onAdLoadListener,
            WelviToContext welviToContext) {
        super(context, provider, onAdLoadListener);
        this.welviToContext = welviToContext;
    }

    /**
     * Asks the backend for count ads on a thread of its own. Any failure, from no answer to bad
     * JSON, is reported with its message.
     */
    @Override
    public void loadAd(final int count) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NativeAd> ads;
                try {
                    ads = requestAds(count);
                } catch (Exception e) {
                    onAdLoadListener.onLoadAdFailed(e.getMessage(), ProviderRTB.this);
                    return;
                }
                onAdLoadListener.onLoadAdSuccess(ads, ProviderRTB.this);
            }
        }).start();
    }

    private List<NativeAd> requestAds(int count) throws Exception {
        // For example, app id "app-1" and count 3 give base URL + "/native?app=app-1&count=3"; the
        // app id is URL-encoded first.
        URL url = new URL(welviToContext.getBaseUrl() + "/native?app="
                + URLEncoder.encode(provider.getAppId(), "UTF-8") + "&count=" + count);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Allows ten seconds each for connecting and for reading, so an unanswered request ends as
        // a load failure.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        int code = connection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK)
            throw new IOException("Backend answered HTTP " + code);
        // The "\\A" delimiter makes next() return the whole body as one token. An empty body
        // throws, and loadAd reports that as a load failure.
        JSONObject answer = new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        JSONArray items = answer.getJSONArray("ads");
        List<NativeAd> ads = new ArrayList<NativeAd>();
        // The list gets one ad per item that came back, which is fewer than count on a partial
        // fill.
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            ads.add(new NativeAd(context, this, item.getString("title"),
                    item.getString("description"), item.getString("url")));
        }
        // Set only after every item has parsed, so a failed load keeps the previous bidder.
        rtbProviderId = answer.getString("bidder");
        return ads;
    }

    @Override
    public boolean isRTB() {
        return true;
    }

    @Override
    public String getRtbProviderId() {
        return rtbProviderId;
    }
}
