/*
 * Robolectric tests that drive MangaActivity against the mock site and databases set up by
 * Screens. Each test seeds the library or app database and starts the activity with the REQUEST
 * extra. It then polls with TestSupport.await until the fetched chapters, the loaded image or a
 * started intent appears. The cases cover the detail views and dimming of read chapters, a failed
 * fetch followed by a menu refresh, favourite toggling, the resume dialog for a chapter with a
 * saved page, and keeping the list position without a refetch across recreate. The private helpers
 * wait on started activities and the thumbnail, count favourite rows and advance the main looper.
 */
package com.elranex.mangacoy.ui;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.elranex.mangacoy.R;
import com.elranex.mangacoy.TestSupport;
import com.elranex.mangacoy.download.databases.AppDatabaseHelper;
import com.elranex.mangacoy.download.events.RecentChaptersEvent;
import com.elranex.mangacoy.models.databases.FavouriteManga;
import com.elranex.mangacoy.ui.activities.ChapterActivity;
import com.elranex.mangacoy.ui.activities.MangaActivity;
import com.elranex.mangacoy.ui.adapters.MangaChaptersAdapter;
import com.elranex.mangacoy.ui.dialogs.ResumeChapterDialog;
import com.elranex.mangacoy.wrappers.RequestWrapper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;

import nl.qbusict.cupboard.CupboardFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MangaActivityTest extends Screens {

    @Test
    public void firstStartFetchesAndShowsMangaWithReadChaptersMarked() throws Exception {
        // A RecentChapter for chapter 1 is what marks "One 1" as read; chapter 2 has none, so
        // below it keeps alpha 1 while "One 1" gets READ_ALPHA.
        putApp(recent(1, false, 0));
        MangaActivity activity = openManga().get();
        assertEquals("One", activity.getTitle().toString());
        assertEquals("One", activity.getActionBar().getTitle().toString());
        // Author, artist, genre, status and description are not set on the seeded library entry,
        // so these checks read what the fetch from the site filled in.
        assertEquals("One", text(activity, R.id.manga_name));
        assertEquals("Author: Oda", text(activity, R.id.manga_author));
        assertEquals("Artist: Ito", text(activity, R.id.manga_artist));
        assertEquals("Genre: Action", text(activity, R.id.manga_genre));
        assertEquals("Completed", text(activity, R.id.manga_status));
        assertEquals("Pirates", text(activity, R.id.manga_description));
        assertEquals(View.GONE, activity.findViewById(R.id.refresh_progress).getVisibility());
        ListView list = chapters(activity);
        // row() inflates a fresh row from the adapter, so the alpha checked is the one the adapter
        // sets, not that of a laid-out child.
        assertEquals(1f, row(list, position(list, "One 2")).getAlpha(), 0f);
        assertEquals(MangaChaptersAdapter.READ_ALPHA, row(list, position(list, "One 1")).getAlpha(), 0f);
        // Waits until the .jpg request, answered with the PNG body from Screens, has put a
        // drawable into the thumbnail view.
        awaitThumbnail(activity);
    }

    @Test
    public void failedFetchToastsHidesSpinnerAndShowsNoChapters() throws Exception {
        site.fail = "/manga/one";
        // The activity is built here rather than through openManga, because openManga waits for
        // two chapters and a failed fetch yields none.
        putLibrary(manga("One", MANGA, 1));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MangaActivity.class)
                .putExtra(MangaActivity.REQUEST_ARGUMENT_KEY, REQUEST);
        final MangaActivity activity = Robolectric.buildActivity(MangaActivity.class, intent).setup().get();
        // The error toast is the signal that the failed fetch has finished, so the views below are
        // checked only after it.
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getString(R.string.manga_error).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(View.GONE, activity.findViewById(R.id.refresh_progress).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_chapters).getVisibility());

        // With fail cleared, the refresh from the menu item succeeds and the list reaches the same
        // two chapters that openManga waits for.
        site.fail = null;
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        awaitCount(chapters(activity), 2);
        assertEquals(View.GONE, activity.findViewById(R.id.refresh_progress).getVisibility());
        awaitThumbnail(activity);
    }

    @Test
    public void menuTogglesFavourite() throws Exception {
        // Both toggles go through the same menu item: the first adds one FavouriteManga row to the
        // app database, the second removes it.
        MangaActivity activity = openManga().get();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_favourite));
        assertEquals(1, favourites());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_favourite));
        assertEquals(0, favourites());
    }

    @Test
    public void chapterOpensAtPageZeroUnlessReadThenResumeIsOffered() throws Exception {
        // Page 3 is the saved page that the resume dialog must hand on to ChapterActivity.
        putApp(recent(1, false, 3));
        MangaActivity activity = openManga().get();
        ListView list = chapters(activity);

        // A read chapter opens ResumeChapterDialog first; the null check shows that no activity
        // starts before the positive button is pressed.
        list.performItemClick(null, position(list, "One 1"), 0);
        DialogFragment dialog = (DialogFragment) awaitFragment(activity, ResumeChapterDialog.TAG);
        assertNull(shadowOf(activity).getNextStartedActivity());
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // assertChapterStarted consumes the started intent, so the next check sees only the intent
        // from the second click.
        assertChapterStarted(MANGA + "/1", 3);

        // "One 2" has no RecentChapter, so it starts at page 0 with no dialog in between.
        list.performItemClick(null, position(list, "One 2"), 0);
        assertChapterStarted(MANGA + "/2", 0);
    }

    @Test
    public void recreateKeepsRequestFetchedFlagAndListPosition() throws Exception {
        ActivityController<MangaActivity> controller = openManga();
        // Chapters 3 to 40 add 38 rows to the app database, which with the two fetched chapters
        // gives the 40 awaited below once RecentChaptersEvent is posted.
        for (int i = 3; i <= 40; i++) {
            putApp(chapter(i));
        }
        EventBus.getDefault().post(new RecentChaptersEvent());
        ListView list = chapters(controller.get());
        awaitCount(list, 40);
        // setSelection takes effect only after layout, so the looper is idled before the first
        // visible position is read.
        list.setSelection(30);
        layout();
        assertEquals(30, list.getFirstVisiblePosition());
        // This is the request count for the manga page before recreate; an equal count afterwards
        // shows the recreated activity did not fetch again.
        int fetches = site.count(MANGA);

        controller.recreate();
        list = chapters(controller.get());
        awaitCount(list, 40);
        layout();
        // Position 30 surviving recreate shows the list position was restored rather than reset to
        // the top.
        assertEquals(30, list.getFirstVisiblePosition());
        assertEquals(fetches, site.count(MANGA));
    }

    /**
     * Polls with peek, which leaves the intent queued, then takes it with getNextStartedActivity
     * so later calls see only newer intents. The page default of -1 makes a missing page extra
     * fail the check instead of matching 0.
     */
    private static void assertChapterStarted(String url, int page) throws Exception {
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChapterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(url, ((RequestWrapper) next.getParcelableExtra(ChapterActivity.REQUEST_ARGUMENT_KEY)).getUrl());
        assertEquals(page, next.getIntExtra(ChapterActivity.PAGE_ARGUMENT_KEY, -1));
    }

    private static void awaitThumbnail(final MangaActivity activity) throws Exception {
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) activity.findViewById(R.id.manga_thumbnail)).getDrawable() != null;
            }
        });
    }

    /**
     * Counts every FavouriteManga row in the app database, not only rows for this manga.
     */
    private static int favourites() {
        return CupboardFactory.cupboard().withDatabase(AppDatabaseHelper.getInstance().getReadableDatabase())
                .query(FavouriteManga.class).list().size();
    }

    /**
     * Advances the main looper by 100 ms of Robolectric time so that queued layout and selection
     * work runs.
     */
    private static void layout() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }
}
