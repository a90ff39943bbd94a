/*
 * Exercises the mark-chapters and downloaded-chapters dialogs on a MangaActivity opened through
 * Screens. open selects a menu item, then waits for the dialog fragment by tag and for its list to
 * reach a given count. check clicks the row whose chapter name matches. A dialog's result leaves
 * the activity as a started-service intent, which the tests either run through DatabaseService or
 * inspect for its extras.
 */
package com.elranex.mangacoy.ui;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.elranex.mangacoy.R;
import com.elranex.mangacoy.TestSupport;
import com.elranex.mangacoy.download.databases.DatabaseService;
import com.elranex.mangacoy.models.databases.RecentChapter;
import com.elranex.mangacoy.models.downloads.DownloadChapter;
import com.elranex.mangacoy.ui.activities.MangaActivity;
import com.elranex.mangacoy.ui.adapters.MangaChaptersAdapter;
import com.elranex.mangacoy.ui.dialogs.DownloadChaptersDialog;
import com.elranex.mangacoy.ui.dialogs.MarkChaptersDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChapterDialogsTest extends Screens {

    @Test
    public void markedChaptersAreSavedAndShownRead() throws Exception {
        final MangaActivity activity = openManga().get();
        DialogFragment dialog = open(activity, R.id.action_mark_chapters, MarkChaptersDialog.TAG, 2);
        ListView list = (ListView) dialog.getView().findViewById(R.id.chapter_list);
        check(list, "One 1");
        dialog.getView().findViewById(R.id.confirm_button).performClick();
        // Idling the main looper lets the dialog's dismissal go through before the fragment
        // lookup.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag(MarkChaptersDialog.TAG));

        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The intent the dialog started is run by a real DatabaseService, which writes the read
        // state that the chapter list later shows.
        Robolectric.buildService(DatabaseService.class, service).create().startCommand(0, 1);
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView chapters = chapters(activity);
                return row(chapters, position(chapters, "One 1")).getAlpha() == MangaChaptersAdapter.READ_ALPHA;
            }
        });
    }

    @Test
    public void confirmShownOnlyWhileSomethingIsChecked() throws Exception {
        DialogFragment dialog = open(openManga().get(), R.id.action_mark_chapters, MarkChaptersDialog.TAG, 2);
        ListView list = (ListView) dialog.getView().findViewById(R.id.chapter_list);
        View confirm = dialog.getView().findViewById(R.id.confirm_button);
        // Clicks toggle rows. After One 1, One 2 and One 1 only One 2 is checked, so confirm
        // shows; unchecking One 2 hides it again.
        assertEquals(View.GONE, confirm.getVisibility());
        check(list, "One 1");
        check(list, "One 2");
        check(list, "One 1");
        assertEquals(View.VISIBLE, confirm.getVisibility());
        check(list, "One 2");
        assertEquals(View.GONE, confirm.getVisibility());
    }

    @Test
    public void downloadedChaptersListUnreadOnesInChapterOrderAndMarkThemOffline() throws Exception {
        MangaActivity activity = openManga().get();
        // Downloads are written as 3, 1, 2, 4, with a recent-chapter row for 2. Only One 1 and One
        // 3 are expected, in chapter order.
        putApp(chapter(3));
        putApp(download(3));
        putApp(download(1));
        putApp(download(2));
        putApp(download(4));
        putApp(recent(2, true, 0));
        DialogFragment dialog = open(activity, R.id.action_downloads, DownloadChaptersDialog.TAG, 2);
        ListView list = (ListView) dialog.getView().findViewById(R.id.chapter_list);
        assertEquals(0, position(list, "One 1"));
        assertEquals(1, position(list, "One 3"));

        check(list, "One 3");
        dialog.getView().findViewById(R.id.confirm_button).performClick();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The chosen chapters travel as a serializable list under CREATE_RECENT_CHAPTERS_INTENT;
        // here that is one entry for chapter 3, flagged offline.
        List<RecentChapter> saved = (List<RecentChapter>) service.getSerializableExtra(DatabaseService.CREATE_RECENT_CHAPTERS_INTENT);
        assertEquals(1, saved.size());
        assertEquals(MANGA + "/3", saved.get(0).getUrl());
        assertTrue(saved.get(0).isOffline());
    }

    private static DialogFragment open(MangaActivity activity, int menuId, String tag, int count) throws Exception {
        activity.onOptionsItemSelected(new RoboMenuItem(menuId));
        DialogFragment dialog = (DialogFragment) awaitFragment(activity, tag);
        awaitCount((ListView) dialog.getView().findViewById(R.id.chapter_list), count);
        return dialog;
    }

    private static void check(ListView list, String name) {
        int position = position(list, name);
        // performItemClick needs the row view as well as the position; the position doubles as the
        // id.
        list.performItemClick(row(list, position), position, position);
    }

    private static DownloadChapter download(int number) {
        DownloadChapter download = new DownloadChapter();
        download.setSource(SOURCE);
        download.setUrl(MANGA + "/" + number);
        download.setParentUrl(MANGA);
        download.setName("One " + number);
        // Flag 200 is the value DownloadServiceTest sees on finished chapters.
        download.setFlag(200);
        return download;
    }
}
