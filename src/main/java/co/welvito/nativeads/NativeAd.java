package co.welvito.nativeads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * One native ad as the app shows it. A click is reported to the ad's provider and opens the ad's
 * page.
 */
public class NativeAd {
    private Context context;
    private NativeAdProvider provider;
    private String title;
    private String description;
    private String url;

    /**
     * Ads are created by providers in this package or by subclasses such as TestNativeAd.
     */
    protected NativeAd(Context context, NativeAdProvider provider, String title, String description, String url) {
        this.context = context;
        this.provider = provider;
        this.title = title;
        this.description = description;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Tells the provider of the click, then opens the ad's page with an ACTION_VIEW intent. An ad
     * without a provider or a page skips that part.
     */
    public void click() {
        if (provider != null)
            provider.notifyAdClick();
        if (url != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Needed because context may not be an Activity, and starting an activity from any
            // other context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
