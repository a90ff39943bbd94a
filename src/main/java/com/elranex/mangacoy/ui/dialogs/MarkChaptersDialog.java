/*
 * Dialog over the manga's unread chapters, built on ChaptersDialog with ChapterListPresenter as
 * its presenter; it also owns the argument layout that both chapter dialogs share.
 */
package com.elranex.mangacoy.ui.dialogs;

import android.os.Bundle;

import com.elranex.mangacoy.R;
import com.elranex.mangacoy.presenters.BasePresenter;
import com.elranex.mangacoy.presenters.ChapterListPresenter;
import com.elranex.mangacoy.wrappers.RequestWrapper;

/**
 * The manga's chapters not yet read; the checked ones are marked read.
 */
public class MarkChaptersDialog extends ChaptersDialog {
    public static final String TAG = MarkChaptersDialog.class.getSimpleName();
    /**
     * Built from the simple class name, so it reads "MarkChaptersDialog:RequestArgumentKey" and is
     * the same key for DownloadChaptersDialog.
     */
    public static final String REQUEST_ARGUMENT_KEY = TAG + ":RequestArgumentKey";

    public static MarkChaptersDialog newInstance(RequestWrapper request) {
        MarkChaptersDialog dialog = new MarkChaptersDialog();
        dialog.setArguments(requestArguments(request));
        return dialog;
    }

    /**
     * Package-private so that DownloadChaptersDialog fills its arguments the same way; the bundle
     * holds only the parcelled request.
     */
    static Bundle requestArguments(RequestWrapper request) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(REQUEST_ARGUMENT_KEY, request);
        return arguments;
    }

    @Override
    protected BasePresenter createPresenter() {
        return new ChapterListPresenter(this, this);
    }

    @Override
    protected int getTitle() {
        return R.string.title_mark_chapters;
    }
}
