/*
 * Base for list adapters backed by one Cursor: each subclass fixes the model class and the row
 * layout, and setCursor swaps the data. Each row's TextView shows the Name column, then bindRow
 * gets the row's Url so a subclass can style it. getItem maps the current row to a model with
 * Cupboard. getItem and getView both move the same cursor, so its position is whichever row was
 * read last.
 */
package com.elranex.mangacoy.ui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import nl.qbusict.cupboard.CupboardFactory;

/**
 * Rows of a cursor shown by name; each item is read as a model of the given class.
 */
abstract class CursorListAdapter<T> extends BaseAdapter {
    private final Context context;
    private final Class<T> type;
    private final int layout;

    protected Cursor cursor;

    CursorListAdapter(Context context, Class<T> type, int layout) {
        this.context = context;
        this.type = type;
        this.layout = layout;
    }

    /**
     * Closes the previous cursor.
     */
    public void setCursor(Cursor cursor) {
        // Passing the same cursor again keeps it open; passing null closes the old one and empties
        // the list.
        if (this.cursor != null && this.cursor != cursor) {
            this.cursor.close();
        }
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A closed cursor counts as empty, so getItem and getView never read from it.
        return (cursor == null || cursor.isClosed()) ? 0 : cursor.getCount();
    }

    @Override
    public T getItem(int position) {
        // Returns null for an empty adapter or a position the cursor cannot reach, such as -1 or
        // getCount().
        if (getCount() == 0 || !cursor.moveToPosition(position)) {
            return null;
        }
        return CupboardFactory.cupboard().withCursor(cursor).get(type);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when rows shift after setCursor.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout's root must be a TextView; recycled rows are reused as they are.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layout, parent, false));
        if (getCount() != 0 && cursor.moveToPosition(position)) {
            // The cursor must include Name and Url columns.
            view.setText(cursor.getString(cursor.getColumnIndex("Name")));
            bindRow(view, position, cursor.getString(cursor.getColumnIndex("Url")));
        }
        return view;
    }

    /**
     * Hook for subclasses to style a row; it does nothing here.
     */
    protected void bindRow(TextView view, int position, String url) {
    }
}
