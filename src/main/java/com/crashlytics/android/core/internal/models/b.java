/*
 * Immutable pair of two strings, fixed once by the constructor's k and v.
 */
package com.crashlytics.android.core.internal.models;

public class b {
	public final String a;
	public final String b;
	
	public b(String k, String v) {
		this.a = k;
		this.b = v;
	}
}
