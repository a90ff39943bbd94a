package com.elranex.mangacoy.wrappers;

import android.database.AbstractCursor;
import android.database.Cursor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Presents the wrapped cursor's rows in the order their URLs appear in the list; reads pass
 * through to the wrapped cursor.
 */
public class OrderedUrlCursor extends AbstractCursor {
    private final Cursor cursor;
    private final int[] positions;
    private final int count;

    // Orders the rows by the position of their URL in the list
    public OrderedUrlCursor(Cursor cursor, List<String> urls) {
        this.cursor = cursor;

        int cursorCount = cursor.getCount();
        positions = new int[cursorCount];
        // Maps each URL to its row index; if two rows share a URL, the later row wins.
        Map<String, Integer> map = new HashMap<>(cursorCount);

        for (int i = 0; i < cursor.getCount(); i++) {
            if (cursor.moveToPosition(i))
                map.put(cursor.getString(cursor.getColumnIndex("Url")), i);
        }

        // i counts the slots filled so far. List URLs with no matching row are skipped, and so are
        // rows whose URL is not listed. For example, rows [x, y] with the list [y, z, x] give
        // positions [1, 0].
        int i = 0;
        for (int j = 0; j < urls.size() && i < map.size(); j++) {
            String url = urls.get(j);
            if (map.containsKey(url))
                positions[i++] = map.get(url);
        }
        count = i;
    }

    /**
     * Closing this wrapper also closes the wrapped cursor.
     */
    @Override
    public void close() {
        super.close();
        cursor.close();
    }

    @Override
    public boolean onMove(int oldPosition, int newPosition) {
        // Maps the wrapper position to the stored row index.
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
