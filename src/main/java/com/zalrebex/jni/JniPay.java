/*
 * A single instance that handles purchase requests: call routes command 5 to buy. buy sends str1
 * as the product id to InappBilling together with a fixed payload string. callbackBuy reports the
 * outcome under the same command 5, tagged as type 3 by the base callback.
 */
package com.zalrebex.jni;

import com.zalrebex.inappbilling.InappBilling;
import com.zalrebex.jniutil.JNI_DATA;

public class JniPay extends JniBase
{

	static private JniPay instance = null;  
	
	public static JniPay getInstance() 
	{  
        if (instance == null) 
        {  
            instance = new JniPay();  
        }  
        return instance;  
    }  
	
	private JniPay()
	{
		
	}
	
	//请求购买物品
	public void buy(JNI_DATA data)
	{ 
		String payID = data.str1;
		// The payload is a constant here, not taken from the request.
		String payload = "com.zalrebex.fruitbubble";
		InappBilling.getInstance().buy(payload,payID);
	} 
	//当Java完成了购买功能，调用此函数返回购买的结果
	public void callbackBuy(String PayID,boolean result)
	{
		JNI_DATA backData = new JNI_DATA();
		backData.cmd = 5;
		backData.bool1 = result;
		backData.str1 = PayID; 
		callback(backData);
	} 
	
	@Override
	public JNI_DATA call(JNI_DATA data) 
	{
		JNI_DATA backData = new JNI_DATA();
		switch (data.cmd)
        { 
        	case 5: 
        		buy(data);
        		break; 
        	default:     
                break;
        } 
		// The reply is always empty; the purchase outcome is reported only through callbackBuy.
		return backData;
	} 
	
	@Override
	public int getType()
	{
		return TYPE_PAY;
	}
}
