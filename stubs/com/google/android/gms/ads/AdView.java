/*
 * Stand-in for Google Mobile Ads' banner view (the ad service is not rebuilt): once loaded, a plain
 * solid green bar of its ad size.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class AdView extends View {
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        float density = getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams(adSize.width < 0 ? ViewGroup.LayoutParams.MATCH_PARENT
                : (int) (adSize.width * density), (int) (adSize.height * density)));
    }

    /**
     * Fetches nothing here, unlike Google Mobile Ads, which requests an ad over the network.
     */
    public void loadAd(AdRequest request) {
        setContentDescription(adUnitId);
        setBackgroundColor(0xFF2E7D32);
    }
}
