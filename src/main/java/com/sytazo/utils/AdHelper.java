package com.sytazo.utils;

import android.content.Context;

import com.sytazo.interfaces.AdListener;

/**
 * Decides whether the banner is shown. There is no ad network: when the app details turn the
 * banner on, the listener is told it may show its (placeholder) banner.
 */
public class AdHelper {

    private AdListener listener;

    /**
     * context is not kept.
     */
    public AdHelper(Context context, AdListener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        // Null details mean none were restored or loaded yet, so the banner stays hidden. Call
        // this again after the details load.
        if (AppConfig.appDetails != null && AppConfig.appDetails.isBannerAd()) {
            listener.onAdsReady();
        }
    }
}
