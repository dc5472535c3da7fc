/*
 * A lazily created single instance that routes incoming requests by command number and reports
 * purchase results back through the base class callback. The base callback stamps type 4 on the
 * data before it reaches the registered listener.
 */
package com.zalrebex.jni;

import com.zalrebex.jniutil.JNI_DATA;

public class Jni360SDK extends JniBase
{
	
	static private Jni360SDK instance = null;  
	
	public static Jni360SDK getInstance() 
	{  
        if (instance == null) 
        {  
            instance = new Jni360SDK();  
        }  
        return instance;  
    }  
	
	private Jni360SDK()
	{

	}
	
	//请求购买物品  
	public void buy(JNI_DATA data)
	{
		String goodId = data.str1;
		String goodName = data.str2;
		String goodPrice = data.str3;
	} 
	//当Java完成了购买功能，调用此函数返回购买的结果
	public void callbackBuy(boolean isok,String goodId,String data)
	{
		JNI_DATA backData = new JNI_DATA();
		// Command 1 is the same number call uses for buy, so the receiver can pair this result
		// with its request.
		backData.cmd = 1; 
		backData.bool1 = isok;
		backData.str1 = goodId;
		backData.str2 = data;
		callback(backData);
	} 
	
	@Override
	public JNI_DATA call(JNI_DATA data) 
	{
		JNI_DATA backData = new JNI_DATA();
		// Any command other than 1 does nothing and gets the empty JNI_DATA created above.
		switch (data.cmd)
        {
        	case 1: 
        		buy(data);
        		break;
        	default:     
                break;
        } 
		return backData;
	}  
	
	@Override
	public int getType()
	{
		return TYPE_360SDK;
	}
	
}
