/*
 * A single instance that maps four command numbers to ad and browser actions. Command 1 calls
 * Admob's showInsert, 2 calls showBanner, 3 calls closeBanner and 4 opens a page through Url.
 * Handlers that need an ad unit id or an address read it from str1 and forward it unchanged.
 */
package com.zalrebex.jni;

import com.zalrebex.admob.Admob;
import com.zalrebex.jniutil.JNI_DATA;
import com.zalrebex.util.Url;

public class JniAD extends JniBase
{
	static private JniAD instance = null;  
	
	public static JniAD getInstance() 
	{  
        if (instance == null) 
        {  
            instance = new JniAD();  
        }  
        return instance;  
    }  
	
	private JniAD()
	{
	 
	}
	
	//请求插屏广告
	public void showInsert(JNI_DATA data)
	{
		String unitID = data.str1;
		Admob.getInstance().showInsert(unitID);
	}
	//请求横幅广告
	public void showBanner(JNI_DATA data)
	{
		String unitID = data.str1;
		Admob.getInstance().showBanner(unitID);
	}
	//关闭广告
	public void closeBanner(JNI_DATA data)
	{
		// The data argument is not read here.
		Admob.getInstance().closeBanner();
	}
	//打开网页
	public void openUrl(JNI_DATA data)
	{
		String url = data.str1;
		Url.getInstance().open(url);
	} 
	
	@Override
	public JNI_DATA call(JNI_DATA data) 
	{
		JNI_DATA backData = new JNI_DATA();
		// Unknown commands do nothing, and every path returns the fresh empty JNI_DATA, so callers
		// get no result back from these actions.
		switch (data.cmd)
        { 
        	case 1: 
        		showInsert(data);
        		break; 
        	case 2: 
        		showBanner(data);
        		break; 
        	case 3: 
        		closeBanner(data);
        		break; 
        	case 4: 
        		openUrl(data);
        		break; 
        	default:     
                break;
        } 
		return backData;
	} 
	
	@Override
	public int getType()
	{
		return TYPE_AD;
	} 
}
