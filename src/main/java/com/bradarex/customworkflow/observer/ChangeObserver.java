/*
 * Content observer that reports each change to one optional listener, tagged with a key fixed at
 * construction. The listener fires only from the (selfChange, uri) overload, after the superclass
 * has handled the change.
 */
package com.bradarex.customworkflow.observer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.pelvaro.commons.database.UriObserver;
import com.pelvaro.commons.logger.Logger;

/**
 * Observes content changes and notifies the listener with its key.
 */
public class ChangeObserver extends UriObserver {
    private static final Logger logger = Logger.forClass(ChangeObserver.class);

    private OnChangeListener listener;
    private long key;

    public ChangeObserver(Context context, Handler handler, long key) {
        super(context, handler);
        this.key = key;
    }

    /**
     * Replaces any earlier listener; null stops callbacks because onChange checks for it.
     */
    public void setListener(OnChangeListener listener) {
        this.listener = listener;
    }

    public interface OnChangeListener {
        void onChanged(final long key);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);

        // The uri is not inspected, so every change reports the same key.
        if (listener != null) {
            listener.onChanged(key);
        }
    }
}
