/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: it shows no ads. */
package com.google.android.gms.ads;

import android.content.Context;

/** Has no ad to give: every load reports onAdFailedToLoad and isLoaded stays false. */
public class InterstitialAd {
    private String adUnitId;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        if (listener != null) {
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
