/*
 * Plain mutable fields with no checks. type and cmd say which bridge and which command a record
 * belongs to.
 */
package com.zalrebex.jniutil;

/**
 * The record that the native game and the bridges pass to each other.
 */
public class JNI_DATA
{
	public int type;
	public int cmd;
	public int int1;
	public int int2;
	public String str1;
	public String str2;
	public String str3;
	public boolean bool1;
}
