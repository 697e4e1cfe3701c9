/*
 * Mutable holder for three ints, four longs and one boolean, with no behavior.
 */
package com.crashlytics.android.core.internal.models;

public class c {
	public int a;
	
	public int f;
	
	public int g;
	
	public long b;
	
	public long c;
	
	public long d;
	
	public long e;
	
	public boolean h;
}
