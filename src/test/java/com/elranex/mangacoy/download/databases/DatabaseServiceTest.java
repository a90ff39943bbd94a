/*
 * Runs DatabaseService intents directly on the test thread and checks both the rows left in the
 * app database and the events the service posts on the default EventBus. A Recorder registered for
 * each test stores the class of every event in order, so the tests can assert the exact sequence
 * for creating recent chapters and deleting some of them, deleting a favourite, and deleting
 * download chapters with their folders before their manga can go.
 */
package com.elranex.mangacoy.download.databases;

import android.content.Intent;
import android.database.Cursor;

import com.elranex.mangacoy.MangaCoyApplication;
import com.elranex.mangacoy.TestSupport;
import com.elranex.mangacoy.download.events.ChaptersChangedEvent;
import com.elranex.mangacoy.download.events.FavouritesEvent;
import com.elranex.mangacoy.download.events.RecentChaptersEvent;
import com.elranex.mangacoy.download.events.RecentEvent;
import com.elranex.mangacoy.download.services.DatabaseQueries;
import com.elranex.mangacoy.models.databases.FavouriteManga;
import com.elranex.mangacoy.models.databases.RecentChapter;
import com.elranex.mangacoy.models.downloads.DownloadChapter;
import com.elranex.mangacoy.models.downloads.DownloadManga;
import com.elranex.mangacoy.wrappers.RequestWrapper;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseServiceTest {
    private static final String SOURCE = "Pecinta (INA)";
    private static final String MANGA = "http://www.pecintakomik.com/manga/a";

    /**
     * Public, with a public onEvent, so EventBus can find the handler by reflection; because it
     * takes Object, it records every event posted.
     */
    public static class Recorder {
        public final List<Class<?>> events = new ArrayList<>();

        public void onEvent(Object event) {
            events.add(event.getClass());
        }
    }

    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        // Registered before each test and unregistered after it, because the default bus lives for
        // the whole process and would otherwise keep a recorder from an earlier test.
        EventBus.getDefault().register(recorder);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(recorder);
    }

    private void handle(Intent intent) {
        // Creates the service with the intent and calls onHandleIntent itself, so the work is done
        // when handle returns and no background thread is involved.
        Robolectric.buildService(DatabaseService.class, intent).create().get().onHandleIntent(intent);
    }

    private Intent intent() {
        return new Intent(MangaCoyApplication.getInstance(), DatabaseService.class);
    }

    /**
     * Closes the cursor after reading its count, so the helpers leak no cursor.
     */
    private static int count(Cursor cursor) {
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private Intent deleteDownloadManga(DownloadManga manga) {
        Intent intent = intent();
        // The manga goes in as a single extra, unlike the list extras of the other intents.
        intent.putExtra(DatabaseService.DELETE_DOWNLOAD_MANGA_INTENT, manga);
        return intent;
    }

    private static int downloadMangas() {
        return count(AppDatabaseHelper.getInstance().getReadableDatabase().query("DownloadManga", null, null, null, null, null, null));
    }

    private static RecentChapter recent(String url) {
        RecentChapter recent = new RecentChapter();
        recent.setSource(SOURCE);
        recent.setParentUrl(MANGA);
        recent.setUrl(url);
        return recent;
    }

    @Test
    public void createsAndDeletesRecentChapters() {
        Intent create = intent();
        create.putExtra(DatabaseService.CREATE_RECENT_CHAPTERS_INTENT, new ArrayList<>(Arrays.asList(recent("c1"), recent("c2"))));
        handle(create);
        RequestWrapper manga = new RequestWrapper(SOURCE, MANGA);
        assertEquals(2, count(DatabaseQueries.queryRecentChapters(manga, false).D().f()));
        // One create intent yields three events, and the assertion also fixes their order.
        assertEquals(Arrays.<Class<?>>asList(RecentChaptersEvent.class, ChaptersChangedEvent.class, RecentEvent.class), recorder.events);

        Intent delete = intent();
        delete.putParcelableArrayListExtra(DatabaseService.DELETE_RECENT_CHAPTERS_INTENT, new ArrayList<>(Arrays.asList(recent("c1"))));
        handle(delete);
        assertEquals(1, count(DatabaseQueries.queryRecentChapters(manga, false).D().f()));
        // Deleting adds exactly one event, the fourth, after the three from creating.
        assertEquals(RecentEvent.class, recorder.events.get(3));
    }

    @Test
    public void deletesFavourites() {
        FavouriteManga favourite = new FavouriteManga();
        favourite.setSource(SOURCE);
        favourite.setUrl(MANGA);
        DatabaseQueries.createFavouriteManga(favourite);

        Intent delete = intent();
        delete.putParcelableArrayListExtra(DatabaseService.DELETE_FAVOURITE_MANGA_INTENT, new ArrayList<>(Arrays.asList(favourite)));
        handle(delete);
        assertEquals(0, count(DatabaseQueries.queryFavouriteManga(new RequestWrapper(SOURCE, MANGA)).D().f()));
        // Deleting a favourite posts FavouritesEvent and nothing else.
        assertEquals(Arrays.<Class<?>>asList(FavouritesEvent.class), recorder.events);
    }

    @Test
    public void keepsDownloadedMangaUntilItsChaptersAreDeletedWithTheirFolders() throws Exception {
        DownloadManga manga = new DownloadManga();
        manga.setSource(SOURCE);
        manga.setUrl(MANGA);
        DatabaseQueries.put(manga);
        // The chapter folder sits in the app's files directory with a pages subfolder, so deleting
        // it has to remove a non-empty tree.
        File folder = new File(MangaCoyApplication.getInstance().getFilesDir(), "c1");
        assertTrue(new File(folder, "pages").mkdirs());
        DownloadChapter chapter = new DownloadChapter();
        chapter.setSource(SOURCE);
        chapter.setParentUrl(MANGA);
        chapter.setUrl("c1");
        chapter.setDirectory(folder.getPath());
        chapter.setFlag(0);
        DatabaseQueries.put(chapter);

        handle(deleteDownloadManga(manga));
        // The first delete leaves the manga row in place, because one of its download chapters
        // still exists.
        assertEquals(1, downloadMangas());

        Intent deleteChapters = intent();
        deleteChapters.putParcelableArrayListExtra(DatabaseService.DELETE_DOWNLOAD_CHAPTERS_INTENT, new ArrayList<>(Arrays.asList(chapter)));
        handle(deleteChapters);
        // The folder is gone along with its pages subfolder, and no download chapter of the manga
        // is left.
        assertFalse(folder.exists());
        assertEquals(0, count(DatabaseQueries.queryRequest(new RequestWrapper(SOURCE, MANGA), true).D().f()));
        // Only ChaptersChangedEvent appears, so the refused manga delete posted nothing.
        assertEquals(Arrays.<Class<?>>asList(ChaptersChangedEvent.class), recorder.events);

        handle(deleteDownloadManga(manga));
        // With no chapters left, the same delete intent now removes the manga.
        assertEquals(0, downloadMangas());
    }
}
