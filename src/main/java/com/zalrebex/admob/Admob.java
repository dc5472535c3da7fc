/*
 * Shows banner and interstitial ads in a Cocos2d-x activity through one shared Admob instance.
 * init must run first to store the activity. showBanner and showInsert then build their ad views
 * the first time they are used and reuse them after that. Every view change is posted through one
 * Handler, so it runs on the thread that created the instance. showInsert also keeps a worker
 * thread polling until the interstitial is shown or stops loading. Both show calls return at once
 * when CheckGoogleServer reports false.
 */
package com.zalrebex.admob;

import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.zalrebex.util.CheckGoogleServer;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Admob {
    private static Admob instance = null;
    private AdView bannerAd = null;
    private InterstitialAd interstAd = null;
    private LinearLayout lineLayout = null;
    private Cocos2dxActivity sContext = null;
    /**
     * This handler is created together with the singleton, so it binds to the Looper of the thread
     * that first calls getInstance, and every runnable posted below runs on that thread.
     */
    private Handler handler = new Handler();

    private Admob() {

    }

    public static Admob getInstance() {
        if (instance == null) {
            instance = new Admob();
        }
        return instance;
    }


    /**
     * Clearing the ad fields makes the next show call build new views inside the newly given
     * activity.
     */
    public void init(Cocos2dxActivity context) {
        sContext = context;
        bannerAd = null;
        interstAd = null;
    }

    /**
     * The banner is placed in a full-screen vertical layout with bottom gravity, so the ad sits at
     * the bottom edge. Loading starts right away, but the layout is hidden until showBanner makes
     * it visible.
     */
    private void setupBanner(String unitID) {
        bannerAd = new AdView(sContext);
        bannerAd.setAdUnitId(unitID);

        bannerAd.setAdSize(AdSize.SMART_BANNER);//你的广告显示大小在这里改
        lineLayout = new LinearLayout(sContext);
        lineLayout.setOrientation(LinearLayout.VERTICAL);//你的广告显示位置在这里改
        lineLayout.setGravity(Gravity.BOTTOM);//你的广告显示位置在这里改

        lineLayout.addView(bannerAd);
        sContext.addContentView(lineLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);
        lineLayout.setVisibility(View.GONE);
    }

    public void showBanner(final String unitID) {
        if (!CheckGoogleServer.getInstance().check()) {
            return;
        }
        // The worker thread only hands the runnable to the handler, and the view work itself
        // happens on the handler's thread.
        new Thread() {
            @Override
            public void run() {
                Runnable requestRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Because of the null check, repeated showBanner calls reuse the first
                        // layout instead of adding another one to the activity.
                        if (bannerAd == null) {
                            setupBanner(unitID);
                        }
                        if (lineLayout != null) {
                            lineLayout.setVisibility(View.VISIBLE);
                        }
                    }
                };
                handler.post(requestRunnable);
            }
        }.start();
    }

    public void closeBanner() {
        new Thread() {
            @Override
            public void run() {
                Runnable requestRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Before the first showBanner, lineLayout is null, so closing does
                        // nothing.
                        if (lineLayout != null) {
                            lineLayout.setVisibility(View.GONE);
                        }
                    }
                };
                handler.post(requestRunnable);
            }
        }.start();
    }


    private void setupInsert(String unitID) {
        interstAd = new InterstitialAd(sContext);
        interstAd.setAdUnitId(unitID);
        AdRequest adRequest = new AdRequest.Builder().build();
        interstAd.loadAd(adRequest);
    }

    public void showInsert(final String unitID) {
        if (!CheckGoogleServer.getInstance().check()) {
            return;
        }
        // isShow and isFailed belong to this thread object. They are set from showRunnable, and
        // they are the only way the polling loop below ends.
        new Thread() {
            boolean isShow;
            boolean isFailed;

            @Override
            public void run() {
                isShow = false;
                Runnable requestRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // The interstitial is created on the first call. On every call a new
                        // request is also issued, so a later showInsert loads a fresh ad.
                        if (interstAd == null) {
                            setupInsert(unitID);
                        }
                        AdRequest adRequest = new AdRequest.Builder().build();
                        interstAd.loadAd(adRequest);
                    }
                };

                handler.post(requestRunnable);

                // Poll on the UI thread until the interstitial has loaded and been shown, or failed to load
                do {
                    // Every 500 ms another check is posted. A loaded ad is shown and ends the
                    // loop, and an ad that is neither loaded nor loading counts as failed. While
                    // the ad is still loading the loop keeps going; for example, a load that takes
                    // 1.2 s gets about three checks before the show.
                    Runnable showRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (interstAd != null && interstAd.isLoaded()) {
                                interstAd.show();
                                isShow = true;
                            } else if (interstAd == null || !interstAd.isLoading()) {
                                isFailed = true;
                            }
                        }
                    };
                    handler.post(showRunnable);

                    try {
                        sleep(500);
                    } catch (InterruptedException e) {

                        // An interrupt only prints the trace, and polling continues until one of
                        // the flags is set.
                        e.printStackTrace();
                    }
                } while (!isShow && !isFailed);
            }
        }.start();
    }

}
