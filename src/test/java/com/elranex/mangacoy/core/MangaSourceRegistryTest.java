/*
 * Checks the source registry that MangaService exposes against a copy of the site served locally
 * through TestSupport, with the singletons reset before each test. It covers the sources' names,
 * urls, ids and categories; an update-page check that refreshes a stored manga and returns the
 * next page marker; and clearCache emptying both the image cache and the chapter cache.
 */
package com.elranex.mangacoy.core;

import static com.elranex.mangacoy.sources.PecintaSite.SITE;
import static com.elranex.mangacoy.sources.PecintaSite.library;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bumptech.glide.Glide;
import com.elranex.mangacoy.TestSupport;
import com.elranex.mangacoy.download.services.ChapterCache;
import com.elranex.mangacoy.download.services.MangaService;
import com.elranex.mangacoy.models.details.Manga;
import com.elranex.mangacoy.sources.PecintaSite;
import com.elranex.mangacoy.sources.UpdatePageMarker;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MangaSourceRegistryTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        // Singletons are reset before the site starts, so each test begins with new instances of
        // the classes TestSupport clears.
        server = TestSupport.startSite(new PecintaSite());
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.stopSite(server);
    }

    @Test
    public void namesUrlsIdsAndCategoriesOfTheSources() {
        assertEquals(Arrays.asList("Pecinta (INA)"), MangaService.getNames().E().D().f());
        assertEquals(Arrays.asList(SITE + "/"), MangaService.getUrls().E().D().f());
        assertEquals(Arrays.asList("www.pecintakomik.com"), MangaService.getIds().E().D().f());
        List<String> categories = MangaService.getCategories().D().f();
        assertTrue(categories.contains("Action"));
        // Equal sizes for the list and a set made from it mean no category appears twice.
        assertEquals(categories.size(), new HashSet<>(categories).size());
    }

    @Test
    public void updatePageRefreshesStoredMangasAndGivesNextPage() throws Exception {
        Manga stored = PecintaSite.storeManga();

        // The marker starts at the updates page with 0 fetched; the served page yields a next page
        // of /updates/2 and a fetched count of 2.
        UpdatePageMarker next = MangaService.checkForUpdate(new UpdatePageMarker(SITE + "/updates", 0)).D().f();

        assertEquals(SITE + "/updates/2", next.getNextPageUrl());
        assertEquals(2, next.getFetched());
        Manga manga = library().get(Manga.class, stored.getId());
        // hh together with a is a 12-hour clock, so the PM in the text gives an afternoon time;
        // Locale.ENGLISH keeps the month name parsing the same on any machine.
        long date = new SimpleDateFormat("dd MMMMM yyyy - hh:mm a", Locale.ENGLISH).parse("05 March 2015 - 10:30 PM").getTime();
        assertEquals(date, manga.getUpdated());
        assertEquals(2, manga.getUpdateCount());
        // Still one manga: the update refreshes the stored row instead of adding another.
        assertEquals(1, library().query(Manga.class).list().size());
    }

    @Test
    public void clearCacheEmptiesImageAndChapterCaches() throws Exception {
        ChapterCache.getInstance().savePageUrls(SITE + "/manga/one/1", Arrays.asList("a", "b"));
        File images = Glide.getPhotoCacheDir(RuntimeEnvironment.getApplication());
        // A file is placed in the image cache folder so that the test can see clearCache empty it.
        assertTrue(new File(images, "image").createNewFile());

        assertTrue(MangaService.clearCache().D().f());

        assertEquals(0, images.list().length);
        // The cache keeps its directory, but nothing is left in it.
        assertEquals(0, ChapterCache.getInstance().getDirectory().list().length);
    }
}
