/*
 * Loads the native library when the class is first used and exposes two native checks: one takes a
 * SecurityInfo, the other an Android Context and returns an int.
 */
package com.fenneto.instantx.common;

import android.content.Context;

import com.fenneto.instantx.model.SecurityInfo;

public class JniUtils {
	 
	static {
		System.loadLibrary("DeviceCheck");
	}
	
	public static native void checkAuth(SecurityInfo securityInfo);
	public static native int checkReleaseAuth(Context context);
}
