/*
 * Checks whether Google Play services are usable on the device and, if not, shows a two-language
 * dialog describing the problem. init must run first, on a thread with a Looper, because it stores
 * the context and creates the Handler that alert posts to. check returns true only for SUCCESS.
 * Every other status code shows a message and returns false.
 */
package com.zalrebex.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class CheckGoogleServer
{
	private static CheckGoogleServer instance = null;  
	
	Handler handler = null;
	Context context = null;
	
	public static CheckGoogleServer getInstance() 
	{  
        if (instance == null) 
        {  
            instance = new CheckGoogleServer();  
        }  
        return instance;  
    }  
	
	public void init(Context context)
    {
    	handler = new Handler(); 
    	this.context = context;
    }
	
	public boolean check()
	{ 
		boolean isOK = false;
		// Uses the context stored by init.
		int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		
		switch (result) {
		case ConnectionResult.SUCCESS:
			isOK = true;
			break;
		case ConnectionResult.SERVICE_MISSING:
			alert("Your Google service does not exist, please install the latest version.\n谷歌服务没有安装。请安装最新版谷歌服务。");
			break;
		case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
			alert("You need to update the Google service, please install the latest version.\n您的谷歌服务版本过低。请安装最新版谷歌服务。");
			break;
		case ConnectionResult.SERVICE_DISABLED:
			alert("Your Google service is disabled, please open your Google services.\n您的谷歌服务已经被禁用。请开启谷歌服务功能。");
			break;
		case ConnectionResult.SERVICE_INVALID:
			alert("Your Google service is invalid, please install the latest version.\n您的谷歌服务无效。请尝试重新安装最新版谷歌服务。");
			break;
		// Any status code not listed above gets the generic message.
		default:
			alert("Your Google service is abnormal,please install the latest version.\n您的谷歌服务功能出现异常。请尝试重新安装最新版谷歌服务。");
			break;
		}
		
		return isOK;
	}
	private void alert(final String message)
    { 
		// The dialog is built inside a Runnable posted to the Handler, so it runs on the thread
		// that called init. The extra thread only does the post, and check returns without waiting
		// for the dialog.
		new Thread() {
			public void run() { 
				Runnable requestRunnable=new Runnable() {
					public void run() {
				    	 AlertDialog.Builder bld = new AlertDialog.Builder(context); 
				    	 bld.setMessage(message);
				    	 // With a null listener, pressing OK just dismisses the dialog.
				    	 bld.setNeutralButton("OK", null);
				    	 bld.create().show();
					}
				};
				handler.post(requestRunnable); 
				}  
		}.start(); 
    }
	
}
