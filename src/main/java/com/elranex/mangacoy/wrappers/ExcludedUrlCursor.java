/*
 * Wraps another Cursor and shows only some of its rows. The constructor scans the source once and
 * records the source position of each kept row; onMove maps a view position to that recorded
 * position, and every getter then reads the wrapped cursor where that move left it. Closing this
 * wrapper also closes the wrapped cursor.
 */
package com.elranex.mangacoy.wrappers;

import android.database.AbstractCursor;
import android.database.Cursor;

import java.util.List;

public class ExcludedUrlCursor extends AbstractCursor {
    private final Cursor cursor;
    /**
     * Sized for the case where every row is kept; only the first count slots are filled, in
     * ascending source order.
     */
    private final int[] positions;

    private int count;

    // Keeps only the rows whose URL is not in the list; each match is removed from the list
    public ExcludedUrlCursor(Cursor cursor, List<String> urls) {
        this.cursor = cursor;
        positions = new int[cursor.getCount()];
        // Rewinds to before the first row so the loop visits every row even if the cursor had been
        // moved earlier.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            // List.remove drops one matching entry and changes the caller's list; for example,
            // rows [a, a, b] with list [a] exclude only the first a, giving positions [1, 2].
            if (!urls.remove(cursor.getString(cursor.getColumnIndex("Url"))))
                positions[count++] = cursor.getPosition();
        }
    }

    @Override
    public void close() {
        super.close();
        cursor.close();
    }

    @Override
    public boolean onMove(int oldPosition, int newPosition) {
        // AbstractCursor calls this only for positions in 0 to count - 1, so the index stays
        // within the filled slots.
        return cursor.moveToPosition(positions[newPosition]);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public String[] getColumnNames() {
        return cursor.getColumnNames();
    }

    @Override
    public String getString(int column) {
        return cursor.getString(column);
    }

    @Override
    public short getShort(int column) {
        return cursor.getShort(column);
    }

    @Override
    public int getInt(int column) {
        return cursor.getInt(column);
    }

    @Override
    public long getLong(int column) {
        return cursor.getLong(column);
    }

    @Override
    public float getFloat(int column) {
        return cursor.getFloat(column);
    }

    @Override
    public double getDouble(int column) {
        return cursor.getDouble(column);
    }

    @Override
    public boolean isNull(int column) {
        return cursor.isNull(column);
    }
}
