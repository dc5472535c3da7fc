/*
 * Common base for the request handlers: subclasses implement call and getType, and callback tags
 * outgoing data with that type.
 */
package com.zalrebex.jni;

import com.zalrebex.jniutil.JNI_DATA;

public abstract class JniBase {

	public static final int TYPE_SDK = 1;
	public static final int TYPE_AD = 2;
	public static final int TYPE_PAY = 3;
	public static final int TYPE_360SDK = 4;
	
	private JNI jniListener;
	
	public abstract JNI_DATA call(JNI_DATA data);
	public abstract int getType();
	
	public JNI_DATA callback(JNI_DATA data)
	{ 
		data.type = getType();
		// setListener must run before any callback, because jniListener starts out null.
		return jniListener.callback(data);
	}
	
	public void setListener(JNI listener)
	{
		jniListener = listener;
	} 
}
