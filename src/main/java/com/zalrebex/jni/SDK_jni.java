/*
 * A single instance that dispatches fifteen command numbers from the listener to platform-style
 * handlers. Only buy (5) and buy_inappbilling (15) call out, each forwarding str1 as the product
 * id to InappBilling; the other handlers have empty bodies or return a blank JNI_DATA. Cases 6, 7
 * and 10 replace the default reply with the handler's result. The callback methods pack error
 * codes, messages or purchase results and send them through the base callback. That callback
 * overwrites any preset type with 1.
 */
package com.zalrebex.jni;

import com.zalrebex.inappbilling.InappBilling;
import com.zalrebex.jniutil.JNI_DATA;

public class SDK_jni extends JniBase
{
	static private SDK_jni instance = null;  
	
	public static SDK_jni getInstance() 
	{  
        if (instance == null) 
        {  
            instance = new SDK_jni();  
        }  
        return instance;  
    }  
	
	private SDK_jni()
	{
		
	}
	
	//sdk初始化 
	public void init()
	{
		
	}
	//调用sdk登录
	public void login()
	{
		
	}
	//调用sdk注销
	public void logout()
	{
		
	}
	//调用sdk关闭游戏
	public void exit()
	{
		
	}
	//请求购买物品
	public void buy(JNI_DATA data)
	{
		String payID = data.str1;
		// This payload differs from JniPay's, which passes com.zalrebex.fruitbubble.
		String payload = "com.zalrebex.fruitbubble_en"; 
		InappBilling.getInstance().buy(payload,payID);
	} 
	//请求购买物品
	public void buy_inappbilling(JNI_DATA data)
	{
		String payID = data.str1;
		// Unlike buy, the payload comes from the caller in str2, so command 15 lets the caller
		// choose it.
		String payload = data.str2; 
		InappBilling.getInstance().buy(payload,payID);
	}  
	//是否打开商店
	public JNI_DATA isShowShop()
	{
		JNI_DATA backData = new JNI_DATA();
		return backData;
	}
	//获取登录之后的session id
	public JNI_DATA getSession()
	{
		JNI_DATA backData = new JNI_DATA();
		return backData;
	}
	//打开游戏圈
	public void showGameCommunity()
	{
		
	}
	//打开BBS
	public void showBBS()
	{
		
	} 
	//是否登录
	public JNI_DATA isHaveLogin()
	{
		JNI_DATA backData = new JNI_DATA();
		return backData;
	}
	//购买
	public void buyByOrderId(JNI_DATA data)
	{
		int money = data.int1;
		int orderID = data.int2;
		String otherInfo = data.str1;
	}
	//显示特殊反馈
	public void showSdkFeedback()
	{
		
	}
	//关闭游戏
	public void exitGame()
	{
		
	}
	//显示退出框
	public void showExitGameDialog()
	{
		
	}
	
	//当Java完成了初始化功能，调用此函数
	public void callbackInit(int errorCode,String data)
	{
		JNI_DATA backData = new JNI_DATA();
		// This 10 is replaced by TYPE_SDK (1) inside callback, so the listener receives type 1,
		// not 10.
		backData.type = 10;
		// Command 1 matches the number call uses for init.
		backData.cmd = 1;
		backData.int1 = errorCode;
		backData.str1 = data;
		callback(backData);
	} 
		
	//当用户已经和平台进行登陆时，调用
	public void callbackLogin(int errorCode,String data)
	{
		JNI_DATA backData = new JNI_DATA();
		backData.type = 10;
		// Command 2 matches the number call uses for login.
		backData.cmd = 2;
		backData.int1 = errorCode;
		backData.str1 = data;
		callback(backData);
	} 
	//当Java完成了购买功能，调用此函数返回购买的结果
	public void callbackBuy(String PayID,boolean result)
	{
		JNI_DATA backData = new JNI_DATA();
		// callback would set TYPE_SDK anyway.
		backData.type = TYPE_SDK;
		// Command 5 mirrors the buy command number, as JniPay does.
		backData.cmd = 5;
		backData.str1 = PayID;
		backData.bool1 = result;
		callback(backData);
	} 
	
	@Override
	public JNI_DATA call(JNI_DATA data) 
	{
		JNI_DATA backData = new JNI_DATA();
		// Commands without a case, and handlers that return nothing, leave this empty JNI_DATA as
		// the reply.
		switch (data.cmd)
        {
        	case 1: 
        		init();
        		break;
        	case 2: 
        		login();
        		break;
        	case 3: 
        		logout();
        		break;
        	case 4: 
        		exit();
        		break;
        	case 5: 
        		buy(data);
        		break;
        	case 6: 
        		backData = isShowShop();
        		break;
        	case 7: 
        		backData = getSession();
        		break;
        	case 8: 
        		showGameCommunity();
        		break;
        	case 9: 
        		showBBS();
        		break;
        	case 10: 
        		backData = isHaveLogin();
        		break;
        	case 11: 
        		buyByOrderId(data);
        		break;
        	case 12: 
        		showSdkFeedback();
        		break;
        	case 13: 
        		exitGame();
        		break;
        	case 14: 
        		showExitGameDialog();
        		break;
        	case 15: 
        		buy_inappbilling(data);
        		break;
        	default:     
                break;
        } 
		return backData;
	} 
	
	@Override
	public int getType()
	{
		return TYPE_SDK;
	}
	
}
