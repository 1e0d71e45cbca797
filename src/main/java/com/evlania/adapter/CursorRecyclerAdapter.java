package com.evlania.adapter;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    private Cursor mCursor;

    private int mCount = 0;

    public CursorRecyclerAdapter(Cursor c) {
        mCursor = c;
        // The count is read once here and cached; getItemCount never asks the cursor again, so it
        // only changes through swapCursor.
        mCount = (mCursor != null) ? mCursor.getCount() : 0;
    }

    public void changeCursor(Cursor cursor) {
        Cursor old = swapCursor(cursor);
        if (old != null) {
            old.close();
        }
    }

    @Override
    public int getItemCount() {
        return mCount;
    }

    /**
     * Swap in a new Cursor, returning the old Cursor.  Unlike
     * {@link #changeCursor(Cursor)}, the returned old Cursor is <em>not</em>
     * closed.
     *
     * @param c The new cursor to be used.
     * @return Returns the previously set Cursor, or null if there was not one.
     * If the given new Cursor is the same instance is the previously set
     * Cursor, null is also returned.
     */
    public Cursor swapCursor(Cursor c) {
        // Returning null for the same instance keeps changeCursor from closing the cursor the
        // adapter is still using.
        if (mCursor == c) {
            return null;
        }
        Cursor oldCursor = mCursor;
        mCursor = c;
        if (mCursor == null) {
            mCount = 0;
        } else {
            mCount = mCursor.getCount();
        }
        notifyDataSetChanged();
        return oldCursor;
    }

    /**
     * This returns the one shared cursor moved to the position, or null without a cursor. Read it
     * before the next getItem call moves it.
     */
    protected Cursor getItem(int position) {
        if (mCursor != null) {
            mCursor.moveToPosition(position);
        }
        return mCursor;
    }
}
