/*
 * Shows downloaded chapters by name in multiple-choice rows, read back as DownloadChapter models
 * through the base adapter.
 */
package com.elranex.mangacoy.ui.adapters;

import android.content.Context;

import com.elranex.mangacoy.models.downloads.DownloadChapter;

public class DownloadedChaptersAdapter extends CursorListAdapter<DownloadChapter> {

    public DownloadedChaptersAdapter(Context context) {
        super(context, DownloadChapter.class, android.R.layout.simple_list_item_multiple_choice);
    }
}
