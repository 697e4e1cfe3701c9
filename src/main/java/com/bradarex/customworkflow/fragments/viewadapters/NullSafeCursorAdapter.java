package com.bradarex.customworkflow.fragments.viewadapters;

import android.content.Context;
import android.database.Cursor;
import android.widget.CursorAdapter;

public abstract class NullSafeCursorAdapter extends CursorAdapter
{

    public NullSafeCursorAdapter(Context context, Cursor c, int flags)
    {
        super(context, c, flags);
    }

    /**
     * A null cursor reports non-empty, so an attached empty view stays hidden until a cursor is
     * set.
     */
    @Override
    public boolean isEmpty()
    {
        // without a cursor the adapter is not reported as empty
        return getCursor() != null && super.isEmpty();
    }
}
