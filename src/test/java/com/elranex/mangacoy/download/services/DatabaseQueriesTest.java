/*
 * Exercises DatabaseQueries on the app database: the download queue, picking chapters not yet
 * started, recent chapters split by their offline flag, and page rows stored per chapter. Download
 * chapters here use flags 0 and -100 for ones still waiting, 100 for running, 200 for done and
 * -200 for failed, as the test names and assertions treat them.
 */
package com.elranex.mangacoy.download.services;

import android.database.Cursor;

import com.elranex.mangacoy.TestSupport;
import com.elranex.mangacoy.models.databases.RecentChapter;
import com.elranex.mangacoy.models.downloads.DownloadChapter;
import com.elranex.mangacoy.models.downloads.DownloadPage;
import com.elranex.mangacoy.wrappers.RequestWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class DatabaseQueriesTest {
    private static final String SOURCE = "Pecinta (INA)";

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    /**
     * Stores a download chapter of manga "m" whose directory is "/d/" plus the url, so tests can
     * check values copied from it.
     */
    private static DownloadChapter chapter(String url, int flag) {
        DownloadChapter chapter = new DownloadChapter();
        chapter.setSource(SOURCE);
        chapter.setParentUrl("m");
        chapter.setUrl(url);
        chapter.setDirectory("/d/" + url);
        chapter.setFlag(flag);
        DatabaseQueries.put(chapter);
        return chapter;
    }

    @Test
    public void queueIsEmptyOnlyWithoutWaitingOrRunningChapters() {
        // Chapters at 200 and -200 do not count as waiting, so the queue reads empty with both
        // stored.
        chapter("done", 200);
        chapter("failed", -200);
        assertTrue(DatabaseQueries.isDownloadQueueEmpty().D().f());
        // Each of 0, 100 and -100 alone makes the queue non-empty; the chapter is deleted before
        // the next flag is tried.
        for (int flag : new int[]{0, 100, -100}) {
            DownloadChapter chapter = chapter("c" + flag, flag);
            assertFalse(DatabaseQueries.isDownloadQueueEmpty().D().f());
            DatabaseQueries.deleteDownloadChapter(chapter);
        }
        assertTrue(DatabaseQueries.isDownloadQueueEmpty().D().f());
    }

    @Test
    public void notStartedChaptersAreTheOldestQueuedOrPausedUpToTheLimit() {
        chapter("running", 100);
        chapter("a", 0);
        chapter("done", 200);
        chapter("b", -100);
        chapter("c", 0);
        // Of the chapters stored above, only a (0), b (-100) and c (0) qualify; a limit of 2 keeps
        // the two stored first, a and b.
        List<DownloadChapter> chapters = DatabaseQueries.toList(DatabaseQueries.getNotStartedChapters(2).D().f(), DownloadChapter.class);
        assertEquals(Arrays.asList("a", "b"), Arrays.asList(chapters.get(0).getUrl(), chapters.get(1).getUrl()));
        assertEquals(2, chapters.size());
        // A limit of 5 is more than the 3 that qualify, so all three come back.
        assertEquals(3, DatabaseQueries.getNotStartedChapters(5).D().f().getCount());
    }

    @Test
    public void recentChaptersAreListedByTheirOfflineFlag() {
        // r2 is stored once as online and r1 twice as offline; the second r1 adds no row, because
        // the offline list has one entry.
        for (boolean offline : new boolean[]{false, true, true}) {
            RecentChapter recent = new RecentChapter();
            recent.setSource(SOURCE);
            recent.setParentUrl("m");
            recent.setUrl(offline ? "r1" : "r2");
            recent.setOffline(offline);
            DatabaseQueries.createRecentChapter(recent);
        }
        RequestWrapper manga = new RequestWrapper(SOURCE, "m");
        List<RecentChapter> online = DatabaseQueries.toList(DatabaseQueries.queryRecentChapters(manga, false).D().f(), RecentChapter.class);
        List<RecentChapter> offline = DatabaseQueries.toList(DatabaseQueries.queryRecentChapters(manga, true).D().f(), RecentChapter.class);
        assertEquals("r2", online.get(0).getUrl());
        assertEquals(1, online.size());
        assertEquals("r1", offline.get(0).getUrl());
        assertEquals(1, offline.size());
    }

    @Test
    public void pagesAreStoredAndReadByTheirChapter() {
        DownloadChapter one = chapter("one", 100);
        DownloadChapter two = chapter("two", 100);
        // Pages are named by their 1-based place, zero-padded to three digits: p2, the second
        // page, is named "002".
        DatabaseQueries.createDownloadPages(one, Arrays.asList("p1", "p2")).D().f();
        DatabaseQueries.createDownloadPages(two, Arrays.asList("q1")).D().f();

        List<DownloadPage> pages = DatabaseQueries.toList(DatabaseQueries.queryDownloadPages(new RequestWrapper(SOURCE, "one")).D().f(), DownloadPage.class);
        assertEquals(2, pages.size());
        assertEquals("p2", pages.get(1).getUrl());
        assertEquals("002", pages.get(1).getName());
        // Each page takes its chapter's directory, here "/d/one".
        assertEquals("/d/one", pages.get(1).getDirectory());

        DatabaseQueries.deleteDownloadPages(new RequestWrapper(SOURCE, "one")).D().f();
        try {
            // With no pages left, the query throws instead of returning an empty cursor.
            Cursor cursor = DatabaseQueries.queryDownloadPages(new RequestWrapper(SOURCE, "one")).D().f();
            fail("pages left: " + cursor.getCount());
        } catch (RuntimeException expected) {
            // no stored pages: the download fetches them again
        }
        // Deleting chapter one's pages leaves chapter two's single page in place.
        assertEquals(1, DatabaseQueries.queryDownloadPages(new RequestWrapper(SOURCE, "two")).D().f().getCount());
    }
}
