/*
 * Dialog over the manga's downloaded chapters, built on ChaptersDialog with
 * DownloadedChaptersPresenter as its presenter.
 */
package com.elranex.mangacoy.ui.dialogs;

import com.elranex.mangacoy.R;
import com.elranex.mangacoy.presenters.BasePresenter;
import com.elranex.mangacoy.presenters.DownloadedChaptersPresenter;
import com.elranex.mangacoy.wrappers.RequestWrapper;

/**
 * The manga's downloaded chapters not yet read offline; the checked ones are marked read offline.
 */
public class DownloadChaptersDialog extends ChaptersDialog {
    public static final String TAG = DownloadChaptersDialog.class.getSimpleName();

    public static DownloadChaptersDialog newInstance(RequestWrapper request) {
        DownloadChaptersDialog dialog = new DownloadChaptersDialog();
        // Borrows MarkChaptersDialog's bundle, so both dialogs carry the request under
        // REQUEST_ARGUMENT_KEY.
        dialog.setArguments(MarkChaptersDialog.requestArguments(request));
        return dialog;
    }

    @Override
    protected BasePresenter createPresenter() {
        // The fragment goes in twice: as the view and as the source of the checked rows.
        return new DownloadedChaptersPresenter(this, this);
    }

    @Override
    protected int getTitle() {
        return R.string.title_download_chapters;
    }
}
