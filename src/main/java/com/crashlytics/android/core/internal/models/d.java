/*
 * Groups a long, arrays of b, f and a, and single e and c values.
 */
package com.crashlytics.android.core.internal.models;

public class d {
	public long a;
	public b[] e;
	public f[] c;
	public a[] d;
  public e b;

  public c f;
}
