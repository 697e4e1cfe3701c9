/*
 * Plain mutable holder for two strings and two long values, with no behavior.
 */
package com.crashlytics.android.core.internal.models;

public class a {
	public String c;
	public String d;
	public long a;
	public long b;
}
