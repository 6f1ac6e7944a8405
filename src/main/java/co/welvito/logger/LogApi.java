/*
 * Reports ad events to the backend without blocking. send returns at once and gives nothing back
 * to the caller. Any failure or non-200 status is only written to the library log, and the event
 * is not retried.
 */
package co.welvito.logger;

import co.welvito.common.WelviToContext;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reports the ad events of one ad type to the WelviTo backend: each event is POSTed as one JSON
 * object to the context's base URL plus "/log", on a thread of its own.
 */
public class LogApi {
    private WelviToContext welviToContext;
    private String adType;

    public LogApi(WelviToContext welviToContext, String adType) {
        this.welviToContext = welviToContext;
        this.adType = adType;
    }

    public void send(final boolean success, final boolean click, final int providerIndex, final String providerId,
            final String rtbProviderId, final int errorCode, final JSONObject extra) {
        // The base URL is read when send is called, not when the thread runs.
        final String url = welviToContext.getBaseUrl() + "/log";
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject event = new JSONObject();
                    // Tests match these keys as text, e.g. "success":false together with
                    // "errorCode":72414 for a failed interstitial load, so renaming a key breaks
                    // them.
                    event.put("adType", adType);
                    event.put("success", success);
                    event.put("click", click);
                    event.put("providerIndex", providerIndex);
                    event.put("providerId", providerId);
                    event.put("rtbProviderId", rtbProviderId);
                    event.put("errorCode", errorCode);
                    event.put("extra", extra);
                    // The body is written and closed before getResponseCode, which completes the
                    // request and waits for the status.
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    OutputStream out = connection.getOutputStream();
                    out.write(event.toString().getBytes("UTF-8"));
                    out.close();
                    int code = connection.getResponseCode();
                    connection.disconnect();
                    if (code != HttpURLConnection.HTTP_OK)
                        AdsATALog.e("#LogApi: Backend answered HTTP " + code);
                } catch (Exception e) {
                    // Catches every exception, including JSON and connection errors, so a failed
                    // report never escapes the thread.
                    AdsATALog.e("#LogApi: Could not send event", e);
                }
            }
        }).start();
    }
}
