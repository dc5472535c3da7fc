/*
 * Each test installs the Play services package and the billing service it needs into the shadow
 * package manager, then launches AppActivity. It drives the app only through the bridges' call
 * methods and onActivityResult. It reads the outcome from the heard list, alert dialogs and
 * started activities. Work the app does on its own threads is waited for with await, because
 * whatever those threads post to the main looper runs only when that looper is idled.
 */
package com.zalrebex.bubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.InAppBillingService;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.zalrebex.admob.Admob;
import com.zalrebex.jni.JNI;
import com.zalrebex.jni.Jni360SDK;
import com.zalrebex.jni.JniAD;
import com.zalrebex.jni.JniBase;
import com.zalrebex.jni.JniPay;
import com.zalrebex.jni.SDK_jni;
import com.zalrebex.jniutil.JNI_DATA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Runs the app under Robolectric as the device, with the native game played by a recording listener. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /**
     * This is the action IabHelper binds with; installBilling must register the service under
     * exactly this intent.
     */
    private static final String BILLING_BIND = "com.android.vending.billing.InAppBillingService.BIND";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every record the bridges send to the game, in arrival order; tests read it by index.
     */
    private final List<JNI_DATA> heard = new ArrayList<>();

    @Before
    public void listen() {
        // The reply is the record unchanged; no test reads replies.
        JNI game = data -> {
            heard.add(data);
            return data;
        };
        // All four bridges get the same listener before each test, so every one of them reports
        // into this test's heard list.
        for (JniBase bridge : new JniBase[]{JniAD.getInstance(), JniPay.getInstance(), SDK_jni.getInstance(), Jni360SDK.getInstance()}) {
            bridge.setListener(game);
        }
    }

    /**
     * Registers com.google.android.gms at the version code the Play services library asks for.
     * Passing false lets a test reach the disabled-service alert.
     */
    private void installPlayServices(boolean enabled) {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.versionCode = GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_VERSION_CODE;
        gms.applicationInfo = new ApplicationInfo();
        gms.applicationInfo.packageName = gms.packageName;
        gms.applicationInfo.enabled = enabled;
        shadowOf(app.getPackageManager()).installPackage(gms);
    }

    /**
     * Two registrations are needed. The resolve info lets IabHelper's queryIntentServices find a
     * service, and the bind mapping makes bindService connect to a local InAppBillingService,
     * whose binder asInterface can use directly.
     */
    private void installBilling() {
        Intent bind = new Intent(BILLING_BIND).setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "InAppBillingService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), new InAppBillingService(app));
    }

    /** Android's launch: the launcher intent of the app's package, as the manifest declares it. */
    private ActivityController<AppActivity> start() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage("com.zalrebex.bubble");
        assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());
        // setup runs create, start, resume and visible, so onCreate's initialisation has finished
        // when this returns.
        return Robolectric.buildActivity(AppActivity.class, launch).setup();
    }

    /** Starts with Play services and billing on the device, until the inventory query has finished. */
    private ActivityController<AppActivity> startWithServices() throws InterruptedException {
        installPlayServices(true);
        installBilling();
        ActivityController<AppActivity> controller = start();
        // The wait ends on the first InappBilling log line beginning "6.". Without it, a test
        // could act before the billing thread's result has been posted.
        await(() -> ShadowLog.getLogsForTag("InappBilling").stream().anyMatch(log -> log.msg.startsWith("6.")));
        return controller;
    }

    /** Runs the main looper until the app's own threads have posted what makes done true. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 10 ms give the app's threads about five seconds. The condition is checked
        // right after each idle, so work just posted to the main looper counts.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            // The sleep gives background threads time to post before the next idle runs what they
            // posted.
            Thread.sleep(10);
        }
        fail("timed out");
    }

    private static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // An empty string when no alert has been shown lets conditions call startsWith without a
        // null check.
        return dialog == null ? "" : shadowOf(dialog).getMessage().toString();
    }

    private static JNI_DATA data(int cmd, String str1, String str2) {
        JNI_DATA data = new JNI_DATA();
        data.cmd = cmd;
        data.str1 = str1;
        data.str2 = str2;
        return data;
    }

    private static View lastContentView(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Null when the content frame has no children. Otherwise this is the child added last,
        // which is where the banner's bar is expected.
        return content.getChildCount() == 0 ? null : content.getChildAt(content.getChildCount() - 1);
    }

    // The start, and the shutdown

    @Test
    public void startInitialisesTheAppAndSetsUpBilling() throws InterruptedException {
        startWithServices();
        // One bound connection shows that billing bound exactly once; no alert shows that the Play
        // services check passed.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void startWithoutPlayServicesAlerts() throws InterruptedException {
        // No Play services package is installed here. await polls because the alert may appear
        // after start returns.
        start();
        await(() -> alert().startsWith("Your Google service does not exist"));
    }

    @Test
    public void destroyUnbindsTheBillingService() throws InterruptedException {
        // destroy runs AppActivity.onDestroy, whose billing shutdown must unbind the one
        // connection made at start.
        startWithServices().destroy();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void sdkAnd360ResultsReachTheListenerStampedWithTheirType() {
        // The result methods are called directly, with no activity started; only the listener set
        // in listen is involved.
        SDK_jni.getInstance().callbackInit(0, "ready");
        Jni360SDK.getInstance().callbackBuy(true, "gem", "order");
        assertEquals(JniBase.TYPE_SDK, heard.get(0).type);
        assertEquals(1, heard.get(0).cmd);
        assertEquals("ready", heard.get(0).str1);
        assertEquals(JniBase.TYPE_360SDK, heard.get(1).type);
        assertTrue(heard.get(1).bool1);
    }

    // Ads, the Play services check and the web page

    @Test
    public void interstitialLoadsAndShows() throws InterruptedException {
        installPlayServices(true);
        start();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // The network saved in online is restored before the second request.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no active network the interstitial cannot load, so no dialog may appear.
        JniAD.getInstance().call(data(1, "interstitial-unit", null));
        // This matches threads whose class is declared inside Admob, such as anonymous Thread
        // subclasses. It waits for them to end, so the no-dialog check is not made too early.
        await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> thread.getClass().getName().startsWith(Admob.class.getName())));
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        JniAD.getInstance().call(data(1, "interstitial-unit", null));
        // Once the network is back, the second request must load and show the full-screen dialog.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void bannerShowsAtTheBottomAlsoAfterRecreationThenCloses() throws InterruptedException {
        installPlayServices(true);
        ActivityController<AppActivity> controller = start();
        JniAD.getInstance().call(data(2, "banner-unit", null));
        await(() -> lastContentView(controller.get()) != null);
        // recreate destroys and rebuilds the activity, so the second request must place the banner
        // in the new activity's content frame.
        AppActivity activity = controller.recreate().get();
        JniAD.getInstance().call(data(2, "banner-unit", null));
        await(() -> lastContentView(activity) != null && lastContentView(activity).getVisibility() == View.VISIBLE);
        ViewGroup bar = (ViewGroup) lastContentView(activity);
        AdView banner = (AdView) bar.getChildAt(0);
        // A positive top and height with the bottom flush to the bar show the banner was laid out
        // at the bar's bottom edge.
        assertTrue(banner.getTop() > 0 && banner.getHeight() > 0);
        assertEquals(bar.getHeight(), banner.getBottom());

        // cmd 3 must hide the bar by setting it GONE, not by removing it.
        JniAD.getInstance().call(data(3, null, null));
        await(() -> bar.getVisibility() == View.GONE);
    }

    @Test
    public void disabledPlayServicesAlertAndShowNoBanner() throws InterruptedException {
        installPlayServices(false);
        AppActivity activity = start().get();
        JniAD.getInstance().call(data(2, "banner-unit", null));
        // The wait is for two shown dialogs before the latest alert's text is checked.
        await(() -> ShadowDialog.getShownDialogs().size() == 2);
        assertTrue(alert().startsWith("Your Google service is disabled"));
        // With Play services disabled, no view may be added to the content frame.
        assertNull(lastContentView(activity));
    }

    @Test
    public void openUrlStartsAViewIntentForEachUrl() {
        AppActivity activity = start().get();
        for (String url : new String[]{"https://example.com/one", "https://example.com/two"}) {
            // cmd 4 opens str1. Each url must give its own ACTION_VIEW activity, read in order
            // with getNextStartedActivity.
            JniAD.getInstance().call(data(4, url, null));
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(Uri.parse(url), view.getData());
        }
    }

    // In-app billing

    /** Sends a buy command; returns the Play purchase screen's intent that it started. */
    private Intent buy(AppActivity activity, JniBase bridge, int cmd, String sku, String payload) {
        bridge.call(data(cmd, sku, payload));
        // Every purchase must use request code 10001, whichever bridge sends it. The started
        // intent carries the sku and payload that the billing service put into it.
        assertEquals(10001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        Intent purchase = shadowOf(activity).getNextStartedActivity();
        assertEquals(sku, purchase.getStringExtra("sku"));
        return purchase;
    }

    @Test
    public void buyOpensThePurchaseScreenAndReportsItsCancel() throws InterruptedException {
        AppActivity activity = startWithServices().get();
        Intent purchase = buy(activity, JniPay.getInstance(), 5, "gem", null);
        // JniPay given no payload must send com.zalrebex.fruitbubble as the developer payload.
        assertEquals("com.zalrebex.fruitbubble", purchase.getStringExtra("developerPayload"));

        // A cancel with null data reaches billing as code 1. The game must hear one failed
        // TYPE_PAY record for the same cmd and sku, then an alert follows.
        activity.onActivityResult(10001, Activity.RESULT_CANCELED, null);
        JNI_DATA result = heard.get(0);
        assertEquals(JniBase.TYPE_PAY, result.type);
        assertEquals(5, result.cmd);
        assertEquals("gem", result.str1);
        assertFalse(result.bool1);
        await(() -> alert().equals("Purchase failed, please try again later."));
    }

    @Test
    public void sdkBridgeBuysWithItsOwnAndTheCallersPayload() throws InterruptedException {
        AppActivity activity = startWithServices().get();
        // The SDK bridge uses its own payload when the caller gives none, and the caller's payload
        // when one is given.
        assertEquals("com.zalrebex.fruitbubble_en",
                buy(activity, SDK_jni.getInstance(), 5, "gem", null).getStringExtra("developerPayload"));
        assertEquals("caller-payload",
                buy(activity, SDK_jni.getInstance(), 15, "coin", "caller-payload").getStringExtra("developerPayload"));
    }

    @Test
    public void paidAnswerFailsVerificationWithThePlaceholderKey() throws InterruptedException {
        AppActivity activity = startWithServices().get();
        buy(activity, JniPay.getInstance(), 5, "gem", null);
        // A signature that does not verify under the app's public key must turn a paid RESULT_OK
        // answer into a single failed record.
        activity.onActivityResult(10001, Activity.RESULT_OK, new Intent()
                .putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"gem\",\"developerPayload\":\"com.zalrebex.fruitbubble\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl"));
        assertEquals(1, heard.size());
        assertFalse(heard.get(0).bool1);
    }

    @Test
    public void buyWithoutBillingServiceAlertsAndReportsFalse() throws InterruptedException {
        installPlayServices(true);
        start();
        // No billing service is registered here, so setup fails with code 3. The buy must report
        // false at once, before any looper idle, and must then show the billing alert.
        JniPay.getInstance().call(data(5, "gem", null));
        assertFalse(heard.get(0).bool1);
        await(() -> alert().startsWith("谷歌商店计费账单功能暂不提供"));
    }
}
