/*
 * A bridge passes each result record to callback and gets a record back.
 */
package com.zalrebex.jni;

import com.zalrebex.jniutil.JNI_DATA;

/**
 * The native game's listener: it hands one to each bridge with setListener and hears its results.
 */
public interface JNI
{
	public JNI_DATA callback(JNI_DATA data);
}
