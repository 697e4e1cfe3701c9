/*
 * A CursorLoader that delays and coalesces content-change notifications through a BackoffScheduler
 * instead of reloading on every change. onContentChanged only schedules the change, and the base
 * CursorLoader handling runs later, when the scheduler runs its runnable. Every lifecycle hook
 * cancels any pending delivery before calling super, so a change queued before a stop, cancel,
 * forced load or reset is not delivered afterwards.
 */
package com.bradarex.customworkflow.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.CursorLoader;

import com.pelvaro.commons.content.BackoffScheduler;
import com.pelvaro.commons.logger.Logger;

public class ThrottledCursorLoader extends CursorLoader {
  private static final Logger LOG = Logger.forClass(ThrottledCursorLoader.class);

  private final BackoffScheduler throttler;

  public ThrottledCursorLoader(Context context, Uri uri, String[] projection, String selection, 
      String[] selectionArgs, String sortOrder) {
    // Passes default delay bounds of 150 and 2500 milliseconds to the scheduler as its minimum and
    // maximum.
    this(context, uri, projection, selection, selectionArgs, sortOrder, 150, 2500);
  }

  public ThrottledCursorLoader(Context context, Uri uri, String[] projection, String selection, 
      String[] selectionArgs, String sortOrder, int minDelayMs, int maxDelayMs) {
    super(context, uri, projection, selection, selectionArgs, sortOrder);

    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        deliverContentChanged();
      }
    };
    // The no-argument Handler binds to the constructing thread's looper, so the loader must be
    // built on a thread that has one. The uri string is the scheduler's first argument.
    throttler = new BackoffScheduler(uri.toString(), runnable, new Handler(), 
        minDelayMs, maxDelayMs);
  }

  @Override
  protected void onStartLoading() {
    throttler.cancelPending();
    super.onStartLoading();
  }

  @Override
  protected void onForceLoad() {
    throttler.cancelPending();
    super.onForceLoad();
  }

  @Override
  protected void onStopLoading() {
    throttler.cancelPending();
    super.onStopLoading();
  }

  @Override
  public void onCanceled(Cursor cursor) {
    throttler.cancelPending();
    super.onCanceled(cursor);
  }

  @Override
  protected void onReset() {
    throttler.cancelPending();
    super.onReset();
  }

  @Override
  public void onContentChanged() {
    // super is not called here. The base behaviour runs later through deliverContentChanged.
    throttler.schedule();
  }

  /**
   * Gives the anonymous runnable a path to the superclass onContentChanged, which this class
   * overrides.
   */
  private void deliverContentChanged() {
    super.onContentChanged();
  }
}
