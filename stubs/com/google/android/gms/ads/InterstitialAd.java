// Stand-in for the ad SDK's InterstitialAd (the SDK is not served here): there is no ad network,
// so every load is reported to the listener as failed and there is never an ad to show.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    /**
     * The unit id is ignored here; the SDK throws from loadAd when none was set.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (adListener != null) {
            adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
        }
    }

    // Shows a loaded ad; none is ever loaded.
    public void show() {
    }
}
