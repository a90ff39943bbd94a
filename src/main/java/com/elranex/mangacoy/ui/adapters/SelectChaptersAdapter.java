/*
 * Shows chapters by name in multiple-choice rows, each read back as a Chapter through the base
 * adapter.
 */
package com.elranex.mangacoy.ui.adapters;

import android.content.Context;

import com.elranex.mangacoy.models.details.Chapter;

public class SelectChaptersAdapter extends CursorListAdapter<Chapter> {

    public SelectChaptersAdapter(Context context) {
        super(context, Chapter.class, android.R.layout.simple_list_item_multiple_choice);
    }
}
