/*
 * A class with no members, fields or methods.
 */
package com.zalrebex.jni;

public class JniGoogle
{
}
