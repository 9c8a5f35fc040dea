package com.sytazo.interfaces;

/**
 * Told by AdHelper when the banner may be shown.
 */
public interface AdListener {
    /**
     * Called only when loaded app details turn the banner on. It is never called otherwise.
     */
    void onAdsReady();
}
