/*
 * Runs the game's Android activity. On creation it hands this activity, in order, to the shared
 * CheckGoogleServer, Url, Admob and InappBilling instances. Billing sees each activity result
 * first, and billing is shut down before the activity goes away.
 */
package com.zalrebex.bubble;

import android.content.Intent;
import android.os.Bundle;

import com.zalrebex.admob.Admob;
import com.zalrebex.inappbilling.InappBilling;
import com.zalrebex.util.CheckGoogleServer;
import com.zalrebex.util.Url;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CheckGoogleServer.getInstance().init(this);
        Url.getInstance().init(this);
        Admob.getInstance().init(this);
        InappBilling.getInstance().init(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results that billing does not claim go on to the base activity.
        if (!InappBilling.getInstance().onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        InappBilling.getInstance().onDestroy();
        super.onDestroy();
    }
}
