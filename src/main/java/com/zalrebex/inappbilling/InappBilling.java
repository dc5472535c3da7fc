/*
 * Runs Google Play in-app purchases for the game and reports each outcome back through
 * JniPay.callbackBuy. init stores the context, creates the IabHelper, starts setup and then
 * queries items already owned. buy launches the purchase flow, whose result comes back through
 * onActivityResult into IabHelper and then into mPurchaseFinishedListener. The last SKU and
 * payload are kept in shared fields, so each callback reports against the most recent buy call.
 * Messages for the user go through alert, which posts a dialog on the handler's thread.
 */
package com.zalrebex.inappbilling;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.zalrebex.inappbilling.util.IabHelper;
import com.zalrebex.inappbilling.util.IabResult;
import com.zalrebex.inappbilling.util.Inventory;
import com.zalrebex.inappbilling.util.Purchase;
import com.zalrebex.jni.JniPay;
import com.zalrebex.util.CheckGoogleServer;

public class InappBilling {
    IabHelper mHelper;
    static final String TAG = "InappBilling";
    static final int RC_REQUEST = 10001;
    /**
     * Holds the SKU of the latest buy call, and callbacks report this value rather than the SKU of
     * the returned purchase.
     */
    static String SKU = "null";
    private String mPayload = "";
    private static InappBilling instance = null;
    private Context sContext;

    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.
            QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "3.查询操作完成.");
            // mHelper becomes null after onDestroy, so a callback that arrives after disposal just
            // returns.
            if (mHelper == null) return;
            if (result.isFailure()) {
                Log.d(TAG, "4.查詢購買過的產品失敗:" + result);
                return;
            }
            Log.d(TAG, "5.查询成功.");

            Purchase premiumPurchase = inventory.getPurchase("");

            if (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase)) {

            }
            Log.d(TAG, "6.查询完成.");
        }
    };

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "8.购买回调处理: " + result + ", 产品: " + purchase);
            if (mHelper == null) return;

            // Each failure path reports false to JniPay before returning, so the game hears one
            // result for each purchase flow that completes.
            if (result.isFailure()) {
                alert("Purchase failed, please try again later.");
                Log.d(TAG, "9.购买失败:" + result);
                JniPay.getInstance().callbackBuy(SKU, false);
                return;
            }
            // A result that succeeds but carries a payload different from the one given to buy is
            // reported as a failed purchase.
            if (!verifyDeveloperPayload(purchase)) {
                JniPay.getInstance().callbackBuy(SKU, false);
                alert("Purchase failed, please try again later.");
                Log.d(TAG, "10.购买失败. 验证不通过.");
                return;
            }

            if (result.isSuccess()) {
                Log.d(TAG, "11.购买成功.");
                JniPay.getInstance().callbackBuy(SKU, true);
                alert("Purchase success!");
            }
        }
    };
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {

        // Reports true or false for the stored SKU depending on whether consumption succeeded, and
        // shows the matching dialog.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "消耗操作完成. 产品为: " + purchase + ", 结果: " + result);


            if (mHelper == null) return;

            if (result.isSuccess()) {
                Log.d(TAG, "消费成功.");
                JniPay.getInstance().callbackBuy(SKU, true);
                alert("Purchase success!");
            } else {
                JniPay.getInstance().callbackBuy(SKU, false);
                alert("Purchase failed, please try again later.");
                Log.d(TAG, "消费错误:" + result);
            }
            Log.d(TAG, "结束消费流.");
        }
    };

    /**
     * The handler binds to the Looper of the thread that creates the singleton, and alert dialogs
     * appear on that thread.
     */
    Handler handler = new Handler();

    public static InappBilling getInstance() {
        if (instance == null) {
            instance = new InappBilling();
        }
        return instance;
    }

    /**
     * When CheckGoogleServer reports false, buy returns without any JniPay callback. The same
     * check in init decides whether mHelper was created at all.
     */
    public void buy(String payload, String sku) {

        if (!CheckGoogleServer.getInstance().check()) {
            return;
        }

        SKU = sku;
        mPayload = payload;
        Log.d(TAG, "7.用户点击购买按钮开始购买.");

        // If setup has not finished or has failed, the game gets a false result right away along
        // with a notice, instead of a purchase screen.
        if (!mHelper.isSetupDone()) {
            alert("谷歌商店计费账单功能暂不提供，请尝试更新您的google play到最新版本，您可以正常游戏但是无法进行游戏内商品购买。");
            JniPay.getInstance().callbackBuy(SKU, false);
        } else {
            // sContext must be the Activity passed to init for this cast to hold. RC_REQUEST marks
            // the result that onActivityResult later hands to IabHelper.
            mHelper.launchPurchaseFlow((Activity) sContext, sku, RC_REQUEST,
                    mPurchaseFinishedListener, payload);
        }
    }

    /**
     * The host activity forwards its results here. The method returns true only when IabHelper
     * recognized the request code and handled it, so any other result is left to the caller.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (mHelper == null) return false;

        if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
            Log.d(TAG, "12.onActivityResult 结果已被IABUtil处理.");
            return true;
        }

        return false;
    }

    /**
     * Null on either side is treated as an empty string. For example, "abc" against "abc" passes,
     * null against null compares "" with "" and passes, and "abc" against null fails.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        String actual = p.getDeveloperPayload();
        String expected = mPayload == null ? "" : mPayload;

        return expected.equals(actual == null ? "" : actual);
    }

    /**
     * Disposing and nulling the helper makes every listener above return early from then on.
     */
    public void onDestroy() {
        Log.d(TAG, "销毁 iab helper.");
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }

    /**
     * A new thread posts the dialog to the handler, so the dialog is always built on the handler's
     * thread using sContext.
     */
    void alert(final String message) {
        new Thread() {
            @Override
            public void run() {

                Runnable requestRunnable = new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder bld = new AlertDialog.Builder(sContext);
                        bld.setMessage(message);
                        bld.setNeutralButton("OK", null);
                        bld.create().show();
                    }
                };

                handler.post(requestRunnable);
            }
        }.start();
    }

    public void init(Context context) {
        // The context is stored before the check, so alert can still show dialogs even when no
        // helper gets created.
        sContext = context;

        if (!CheckGoogleServer.getInstance().check()) {
            return;
        }
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

        Log.d(TAG, "创建 IAB helper.");
        mHelper = new IabHelper(sContext, base64EncodedPublicKey);

        mHelper.enableDebugLogging(true);

        Log.d(TAG, "开始初始化数据 Starting setup.");
        // Setup runs asynchronously. On failure it only logs, which leaves isSetupDone false so
        // that buy reports failure.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "1.操作完成.");
                if (!result.isSuccess()) {
                    Log.d(TAG, "有一个问题请设置 in-app billing:" + result);
                    return;
                }

                // This is checked again because onDestroy may have run before setup finished.
                if (mHelper == null) return;

                Log.d(TAG, "2.初始化in-app biling成功. 查询我们已购买的物品.");
                mHelper.queryInventoryAsync(mGotInventoryListener);

            }
        });
    }

}
