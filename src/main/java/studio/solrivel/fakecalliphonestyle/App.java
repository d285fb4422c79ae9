package studio.solrivel.fakecalliphonestyle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Holds one interstitial at a time in static state shared across activities. The removed-ads flag
 * stops both loading and showing.
 */
public class App extends Application {

    private static final String TAG = "App";
    private static InterstitialAd mInterstitialAd;
    private static AppListener appListener;
    private static boolean removedAds;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    private static boolean isMobileAdsInitialized = false;
    private static int adId = 1;

    /**
     * Loading waits for the SDK initialization callback. Until it fires, isMobileAdsInitialized
     * stays false and loadInterstitialAd does nothing.
     */
    public static void initAds(Activity context) {
        // Initialize the Mobile Ads SDK
        MobileAds.initialize(context, initializationStatus -> {
            isMobileAdsInitialized = true;
            App.loadInterstitialAd(context);
        });
    }

    /**
     * Picks the ad unit for the next load only, because the private overload resets adId to 1 once
     * a load starts. If the SDK is not ready yet, the choice stays pending.
     */
    public static void loadInterstitialAd(final Context context, int adId) {
        App.adId = adId;
        App.loadInterstitialAd(context);
    }

    private static void loadInterstitialAd(final Context context) {
        if (getRemovedAds()) return;

        if (isMobileAdsInitialized) {
            // Any value other than 2 falls back to the first unit. Reloads triggered after a show
            // therefore use unit 1.
            int adUnitIdRes = adId == 2 ? R.string.interstitial_ad_2_id : R.string.interstitial_ad_1_id;
            adId = 1;
            // Create an ad request.
            AdRequest interstitialRequest = new AdRequest.Builder()
                    .build();

            // Begin loading the interstitial ad.
            InterstitialAd.load(context,
                    context.getString(adUnitIdRes),
                    interstitialRequest,
                    new InterstitialAdLoadCallback() {
                        // Only success is handled. After a failed load mInterstitialAd stays null,
                        // and showInterstitialAd then calls onAdClosed immediately.
                        @Override
                        public void onAdLoaded(InterstitialAd ad) {
                                // The interstitial ad was loaded successfully. Set the reference
                                // to the interstitial ad so later we can see if it's ready to be
                                // shown.
                            mInterstitialAd = ad;

                            // Sets the ad event callback.
                            mInterstitialAd.setFullScreenContentCallback(
                                    new FullScreenContentCallback() {
                                        // Both dismissal and a failure to show end in onAdClosed,
                                        // so the caller continues either way.
                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            // Called when fullscreen content is dismissed.
                                            if (appListener != null) appListener.onAdClosed();
                                            appListener = null;
                                            super.onAdDismissedFullScreenContent();
                                        }

                                        @Override
                                        public void onAdFailedToShowFullScreenContent(
                                                AdError adError
                                        ) {
                                            // Called when fullscreen content failed to show.
                                            if (appListener != null) appListener.onAdClosed();
                                            appListener = null;
                                            super.onAdFailedToShowFullScreenContent(adError);
                                        }
                                    });

                        }
                    });
        }
    }

    /**
     * The listener is stored statically while an ad shows, so the ad callbacks can reach it, and
     * dropped once it has run. It runs after the ad closes, or at once when ads are removed or none
     * is loaded.
     */
    public static void showInterstitialAd(Activity activity, AppListener appListener) {
        if (getRemovedAds()) {
            if (appListener != null) appListener.onAdClosed();
            return;
        }

        if (mInterstitialAd != null) {
            App.appListener = appListener;
            mInterstitialAd.show(activity);
            // Cleared right after show so the same interstitial is not shown twice. The next one
            // starts loading at once.
            mInterstitialAd = null;
            loadInterstitialAd(activity);
        } else {
            loadInterstitialAd(activity);
            if (appListener != null) appListener.onAdClosed();
        }
    }

    public static boolean getRemovedAds() {
        return removedAds;
    }

    public static void setRemovedAds(boolean removedAds) {
        App.removedAds = removedAds;
    }

    public interface AppListener {
        void onAdClosed();
    }
}
