/*
 * Stand-in for Google Mobile Ads' interstitial (the ad service is not rebuilt): loading makes it
 * loaded at once, or fails at once with no network; shown, it is a full-screen plain solid blue
 * dialog, and no longer loaded.
 */
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

public class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        loaded = network != null && network.isConnected();
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Always false here, unlike Google Mobile Ads, where it is true while a load is in flight.
     */
    public boolean isLoading() {
        return false;
    }

    public void show() {
        View ad = new View(context);
        ad.setContentDescription(adUnitId);
        ad.setBackgroundColor(0xFF1565C0);
        Dialog dialog = new Dialog(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        dialog.setContentView(ad);
        dialog.show();
        loaded = false;
    }
}
