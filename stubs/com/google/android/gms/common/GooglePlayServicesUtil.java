/*
 * Stand-in for Google Play services' availability check: it reads the device's Play services
 * package (com.google.android.gms) from the PackageManager.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class GooglePlayServicesUtil {
    public static final int GOOGLE_PLAY_SERVICES_VERSION_CODE = 4323000;

    /**
     * Never checks the package signature, so it never returns SERVICE_INVALID, unlike the library.
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
        if (!info.applicationInfo.enabled) {
            return ConnectionResult.SERVICE_DISABLED;
        }
        if (info.versionCode < GOOGLE_PLAY_SERVICES_VERSION_CODE) {
            return ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
        }
        return ConnectionResult.SUCCESS;
    }
}
