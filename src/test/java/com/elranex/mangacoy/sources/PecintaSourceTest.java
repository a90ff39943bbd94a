/*
 * Checks how PecintaSource and MangaService turn PecintaSite's pages into library rows, app rows
 * and page URLs. Each test resets singletons and starts the site first. The chained calls ending
 * in f() return their results directly, so stored rows can be read right after them. The last test
 * occupies the chapter cache's folder path while the cache singleton is first created, then checks
 * that a second page-URL fetch makes no request.
 */
package com.elranex.mangacoy.sources;

import static com.elranex.mangacoy.sources.PecintaSite.MANGA;
import static com.elranex.mangacoy.sources.PecintaSite.SITE;
import static com.elranex.mangacoy.sources.PecintaSite.app;
import static com.elranex.mangacoy.sources.PecintaSite.library;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elranex.mangacoy.TestSupport;
import com.elranex.mangacoy.download.services.ChapterCache;
import com.elranex.mangacoy.download.services.MangaService;
import com.elranex.mangacoy.models.details.Chapter;
import com.elranex.mangacoy.models.details.Manga;
import com.elranex.mangacoy.wrappers.RequestWrapper;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PecintaSourceTest {
    private final PecintaSite site = new PecintaSite();
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        server = TestSupport.startSite(site);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.stopSite(server);
    }

    @Test
    public void directoryStoresListedMangasInLibraryWithRank() {
        // Asking for the image URL of the directory page is what triggers the directory parse
        // here.
        new PecintaSource().getImageUrl(SITE + "/directory").D().f();

        List<Manga> mangas = library().query(Manga.class).orderBy("Rank").list();
        assertEquals(2, mangas.size());
        assertEquals(MANGA, mangas.get(0).getUrl());
        assertEquals("One", mangas.get(0).getName());
        assertEquals(SITE + "/t/one.jpg", mangas.get(0).getThumbnailUrl());
        assertEquals(SITE + "/manga/two", mangas.get(1).getUrl());
        // Ranks follow listing order and are consecutive.
        assertEquals(mangas.get(0).getRank() + 1, mangas.get(1).getRank());
    }

    @Test
    public void detailsAndChaptersAreFetchedParsedAndStored() {
        RequestWrapper request = new RequestWrapper(PecintaSource.SOURCE_NAME, MANGA);

        assertEquals("Oda", MangaService.fetchMangaDetails(request).D().f().getAuthor());
        assertEquals(2, MangaService.fetchChapters(request).D().f().size());

        Manga manga = library().query(Manga.class).withSelection("Url = ?", MANGA).get();
        assertEquals("Ito", manga.getArtist());
        assertEquals("Action", manga.getGenre());
        assertEquals("Pirates", manga.getDescription());
        assertEquals(SITE + "/t/one.jpg", manga.getThumbnailUrl());
        assertTrue(manga.isCompleted());
        assertTrue(manga.isInitialized());
        List<Chapter> chapters = app().query(Chapter.class).withSelection("ParentUrl = ?", MANGA).orderBy("Number").list();
        // Numbers follow the order on the page from the top, so chapter 2, listed first with the
        // new image, gets number 1.
        assertEquals(MANGA + "/2", chapters.get(0).getUrl());
        assertEquals(1, chapters.get(0).getNumber());
        assertTrue(chapters.get(0).isNew());
        assertEquals("One 1", chapters.get(1).getName());
        assertFalse(chapters.get(1).isNew());
    }

    @Test
    public void pageUrlsComeFromTheSourceThenFromTheCacheWithoutRequest() throws Exception {
        // A plain file is created where the cache folder would go, before the first getInstance,
        // and deleted afterwards. The cache is therefore created while that path is taken.
        File blocked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "chapter_disk_cache");
        assertTrue(blocked.createNewFile());
        ChapterCache.getInstance();
        assertTrue(blocked.delete());
        RequestWrapper chapter = new RequestWrapper(PecintaSource.SOURCE_NAME, MANGA + "/1");
        List<String> images = Arrays.asList(SITE + "/manga/p/one-1-1.png", SITE + "/manga/p/one-1-2.png");

        assertEquals(images, MangaService.fetchPageUrls(chapter).E().D().f());
        // Snapshot of the request count, so the second fetch can be shown to send nothing.
        int requests = site.requests.size();
        assertEquals(images, MangaService.fetchPageUrls(chapter).E().D().f());
        assertEquals(requests, site.requests.size());
    }
}
