/*
 * Holds a string, an int and an array of the nested a, not the package-level a.
 */
package com.crashlytics.android.core.internal.models;

public class f {
	public String a;
    public a[] c;
    public int b;
    
    public static final class a {
    	public long a;
    	
    	public String b;
    	
    	public long d;
    	
    	public String c;
    	
    	public int e;
    }
}
