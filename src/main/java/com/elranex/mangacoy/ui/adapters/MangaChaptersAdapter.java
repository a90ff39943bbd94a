/*
 * Chapter list adapter for the manga screen. It fades rows whose Url is in recentUrls to
 * READ_ALPHA and marks toggled positions as activated. Both are applied in bindRow whenever a row
 * is drawn, and each change calls notifyDataSetChanged so visible rows redraw.
 */
package com.elranex.mangacoy.ui.adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.widget.TextView;

import com.elranex.mangacoy.models.details.Chapter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The manga screen's chapters; chapters already read are shown faded.
 */
public class MangaChaptersAdapter extends CursorListAdapter<Chapter> {
    public static final float READ_ALPHA = 0.4f;

    private final Set<String> recentUrls = new HashSet<>();
    /**
     * Keyed by row position, not by chapter, so a new cursor with different rows keeps the same
     * positions selected.
     */
    private final SparseBooleanArray selected = new SparseBooleanArray();

    public MangaChaptersAdapter(Context context) {
        super(context, Chapter.class, android.R.layout.simple_list_item_1);
    }

    public void setRecentUrls(List<String> urls) {
        recentUrls.clear();
        recentUrls.addAll(urls);
        notifyDataSetChanged();
    }

    public void toggleSelection(int position) {
        // A position not yet present reads as false, so the first toggle selects it and a second
        // clears it.
        selected.put(position, !selected.get(position));
        notifyDataSetChanged();
    }

    @Override
    protected void bindRow(TextView view, int position, String url) {
        view.setAlpha(recentUrls.contains(url) ? READ_ALPHA : 1f);
        view.setActivated(selected.get(position));
    }
}
