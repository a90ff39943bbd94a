/*
 * Builds an alert dialog for one recent chapter, which is passed in through the arguments as a
 * parcel. Both buttons open the chapter reader through open: resume passes the saved page, and
 * starting again passes page 0.
 */
package com.elranex.mangacoy.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.elranex.mangacoy.R;
import com.elranex.mangacoy.models.databases.RecentChapter;
import com.elranex.mangacoy.ui.activities.ChapterActivity;
import com.elranex.mangacoy.wrappers.RequestWrapper;

/**
 * Offers to resume a chapter read before at its page, or to start it again.
 */
public class ResumeChapterDialog extends DialogFragment {
    public static final String TAG = ResumeChapterDialog.class.getSimpleName();
    /**
     * Private: newInstance is the only way in, and it puts the chapter under this key for
     * onCreateDialog to read back.
     */
    private static final String RECENT_ARGUMENT_KEY = TAG + ":RecentArgumentKey";

    public static ResumeChapterDialog newInstance(RecentChapter recent) {
        Bundle arguments = new Bundle();
        arguments.putParcelable(RECENT_ARGUMENT_KEY, recent);
        ResumeChapterDialog dialog = new ResumeChapterDialog();
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read from the arguments rather than a field, so the dialog still finds its chapter after
        // the fragment is recreated.
        final RecentChapter recent = getArguments().getParcelable(RECENT_ARGUMENT_KEY);
        // Pages are counted from 0 but shown from 1: a saved page of 4 reads as 5 in the message.
        return new AlertDialog.Builder(getActivity())
                .setTitle(recent.getName())
                .setMessage(getString(R.string.resume_message, recent.getPageNumber() + 1))
                .setPositiveButton(R.string.button_resume, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        open(recent, recent.getPageNumber());
                    }
                })
                .setNegativeButton(R.string.button_start_again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        open(recent, 0);
                    }
                })
                .create();
    }

    private void open(RecentChapter recent, int page) {
        // The request is rebuilt from the chapter's source and url alone; the page is passed to
        // the reader separately.
        RequestWrapper request = new RequestWrapper(recent.getSource(), recent.getUrl());
        startActivity(ChapterActivity.newIntent(getActivity(), request, page));
    }
}
