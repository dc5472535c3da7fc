/*
 * Wraps the Play billing service for one app context. startSetup binds the service and records in
 * mSetupDone whether version 3 in-app items are supported; the other calls then use the bound
 * mService. A purchase runs in two halves: launchPurchaseFlow stores a request code and listener
 * and starts the Play screen, and handleActivityResult, fed from the activity's onActivityResult,
 * matches that code, verifies the returned data and reports to the stored listener.
 * queryInventoryAsync reads owned items on a worker thread and posts the outcome back to the
 * calling thread. dispose unbinds the service and drops the listener, so later results are no
 * longer claimed.
 */
package com.zalrebex.inappbilling.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Google Play in-app billing (API version 3) for the app: binds the Play Store's billing service,
 * queries what the user owns, launches the purchase screen and verifies each purchase's signature
 * with the app's public key.
 */
public class IabHelper {
    /**
     * Codes 0 to 3 are ones the billing service returns. The negative codes belong to this class
     * and mark failures on the app's side, so the two ranges cannot clash in one IabResult.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;

    /**
     * Bundle keys and the item type that the version 3 service reads and writes; they must match
     * the service's names exactly.
     */
    static final int API_VERSION = 3;
    static final String ITEM_TYPE_INAPP = "inapp";
    static final String RESPONSE_CODE = "RESPONSE_CODE";
    static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    static final String TAG = "IabHelper";

    /**
     * This is the application context, and all binding and package queries go through it.
     */
    Context mContext;
    /**
     * This is the Base64 X.509 public key. verifyPurchase decodes it again on every call.
     */
    String mSignatureBase64;
    boolean mDebugLog = false;
    boolean mSetupDone = false;
    /**
     * mService is null until the service connects, and again after a disconnect or dispose.
     * queryInventoryAsync and launchPurchaseFlow call it directly, so call them only after setup
     * has reported success.
     */
    IInAppBillingService mService;
    ServiceConnection mServiceConn;
    /**
     * Only one purchase is tracked at a time, so each successful launch replaces the code and
     * listener of the one before.
     */
    int mRequestCode;
    OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context is kept instead of ctx, so the helper does not hold the activity
        // it was built from.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public boolean isSetupDone() {
        return mSetupDone;
    }

    /**
     * The listener hears exactly once. It hears at once with code 3 when nothing answers the bind
     * intent, otherwise from onServiceConnected after the bind completes.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // Checking for a resolving service first avoids a bind that could never connect. In that
        // case mServiceConn stays null and mSetupDone stays false.
        if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
            return;
        }
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                // Only the service reference is dropped here; mSetupDone keeps its value.
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                logDebug("Billing service connected.");
                mService = IInAppBillingService.Stub.asInterface(service);
                int response;
                try {
                    // This asks whether this package may use version 3 one-time "inapp" items. A
                    // RemoteException is reported as -1001.
                    response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                // For example, a response of 3 sets mSetupDone to false and passes an IabResult of
                // 3 with the error message. A response of 0 gives "Setup successful."
                mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
                listener.onIabSetupFinished(new IabResult(response,
                        mSetupDone ? "Setup successful." : "Error checking for billing v3 support."));
            }
        };
        // The connection is kept in mServiceConn so that dispose can unbind the same object.
        mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    /**
     * dispose can also run when setup never bound: mServiceConn is then null and unbinding is
     * skipped.
     */
    public void dispose() {
        logDebug("Disposing.");
        mSetupDone = false;
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        // With no listener left, handleActivityResult claims no more results, so they fall through
        // to the activity's own handling.
        mPurchaseListener = null;
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // The Handler belongs to the calling thread, so that thread needs a Looper and is the one
        // that receives the listener call. The binder call runs on the new thread instead.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            public void run() {
                final Inventory inv = new Inventory();
                IabResult result;
                try {
                    // A null continuation token asks for the first page of owned items.
                    Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
                    int response = owned.getInt(RESPONSE_CODE);
                    ArrayList<String> purchases = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
                    ArrayList<String> signatures = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
                    // Items are added only when the code is 0; a failing code still reaches the
                    // listener, with an empty inventory. Data and signatures are paired by index.
                    // For example, two items whose second signature fails verification give an
                    // inventory holding only the first.
                    for (int i = 0; response == BILLING_RESPONSE_RESULT_OK && i < purchases.size(); i++) {
                        if (verifyPurchase(purchases.get(i), signatures.get(i))) {
                            inv.addPurchase(new Purchase(purchases.get(i)));
                        } else {
                            logDebug("Purchase signature verification failed: " + purchases.get(i));
                        }
                    }
                    // The service's own code is passed on even when it is not 0, so callers must
                    // check isSuccess rather than the message.
                    result = new IabResult(response, "Inventory refresh done.");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data while refreshing inventory.");
                }
                // The result is copied into a final variable so the posted Runnable can capture
                // it.
                final IabResult queryResult = result;
                handler.post(new Runnable() {
                    public void run() {
                        listener.onQueryInventoryFinished(queryResult, inv);
                    }
                });
            }
        }).start();
    }

    /**
     * On success the listener is only stored, and it hears later through handleActivityResult. On
     * any failure it is called at once with a null purchase. extraData is sent to the service as
     * the developer payload.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        logDebug("Constructing buy intent for " + sku);
        IabResult result;
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            if (response == BILLING_RESPONSE_RESULT_OK) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
                // The code and listener are stored before the screen starts, so the result that
                // comes back for requestCode finds them. A non-zero response leaves the previous
                // pair untouched.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                // The empty fill-in Intent and zero flags add nothing. The Play screen's result
                // returns to act's onActivityResult under requestCode.
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            result = new IabResult(response, "Unable to buy item");
        } catch (IntentSender.SendIntentException | RemoteException e) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Failed to start the purchase flow: " + e);
        }
        listener.onIabPurchaseFinished(result, null);
    }

    /**
     * Returns false for any result it does not own, so the caller can pass it on. True means the
     * stored listener has been called.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The code and listener stay set after a result is handled, so a later result with the
        // same code is claimed too.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;

        // A missing RESPONSE_CODE extra counts as 0. A null Intent counts as -1002, which keeps
        // the success branch from reading extras of a null Intent.
        int responseCode = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        Purchase purchase = null;
        IabResult result;
        // Traced cases: RESULT_CANCELED gives code 1, even with null data. RESULT_OK with
        // RESPONSE_CODE 7 falls to the last branch and gives 7. Any other resultCode with code 0
        // gives -1002.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
            String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
            // Missing data or a missing signature string makes verification return false instead
            // of throwing, because verifyPurchase catches every exception.
            if (!verifyPurchase(purchaseData, dataSignature)) {
                result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
            } else {
                try {
                    purchase = new Purchase(purchaseData);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled.");
        } else {
            result = new IabResult(responseCode == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : responseCode,
                    "Problem purchasing item.");
        }
        logDebug("Purchase result: " + result);
        mPurchaseListener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * SHA1withRSA over the purchase data with the app's public key. A key or signature that does
     * not decode, or data that is missing, verifies nothing.
     */
    boolean verifyPurchase(String signedData, String signature) {
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
            // getBytes uses the platform default charset, which is UTF-8 on Android. The bytes
            // checked are those of the JSON text exactly as the service sent it.
            sig.update(signedData.getBytes());
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            // This warning is logged whatever mDebugLog says, so verification failures show even
            // with debug logging off.
            Log.w(TAG, "Purchase not verified: " + e);
            return false;
        }
    }

    void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }
}
