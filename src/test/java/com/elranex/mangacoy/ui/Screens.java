/*
 * Abstract Robolectric base for the screen tests. Before each test it resets singletons and starts
 * a MockWebServer running a PecintaSite whose dispatcher answers any .jpg path with a fixed
 * image/png body and hands other paths to the site; after each test it stops the server. Static
 * builders make Manga, Chapter and RecentChapter entities for the manga at MANGA, and putLibrary
 * and putApp store them through Cupboard in the library or app database. openManga seeds the
 * library, launches MangaActivity and waits for the two fetched chapters, while the other helpers
 * read views and poll with TestSupport.await.
 */
package com.elranex.mangacoy.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elranex.mangacoy.R;
import com.elranex.mangacoy.TestSupport;
import com.elranex.mangacoy.download.databases.AppDatabaseHelper;
import com.elranex.mangacoy.download.databases.LibraryDatabaseHelper;
import com.elranex.mangacoy.models.databases.RecentChapter;
import com.elranex.mangacoy.models.details.Chapter;
import com.elranex.mangacoy.models.details.Manga;
import com.elranex.mangacoy.sources.PecintaSite;
import com.elranex.mangacoy.sources.PecintaSource;
import com.elranex.mangacoy.ui.activities.MangaActivity;
import com.elranex.mangacoy.wrappers.RequestWrapper;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;
import com.squareup.okhttp.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Base64;
import java.util.concurrent.Callable;

import nl.qbusict.cupboard.CupboardFactory;
import okio.Buffer;

/**
 * The site, seeded databases and a few looks at the screens, shared by the screen tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Screens {
    /**
     * REQUEST pairs the source name with the manga URL and is the extra every screen test passes
     * to MangaActivity.
     */
    static final String SOURCE = PecintaSource.SOURCE_NAME;
    static final String MANGA = PecintaSite.MANGA;
    static final RequestWrapper REQUEST = new RequestWrapper(SOURCE, MANGA);
    /**
     * Decoded once when the class loads, then served as the body of every .jpg response.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAYAAACp8Z5+AAAAEklEQVR4nGM4ISf3HxkzkC4AAEG4IDH7NXtmAAAAAElFTkSuQmCC");

    /**
     * Replaced before each test; subclasses set its fail field and read its request counts.
     */
    PecintaSite site;
    private MockWebServer server;

    @Before
    public void startSite() throws Exception {
        // Superclass @Before methods run ahead of a subclass's own, so this reset comes first in
        // every screen test.
        TestSupport.resetSingletons();
        site = new PecintaSite() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // getPath() includes any query string, so "/a.jpg?x" does not end in ".jpg" and
                // goes to the site's own dispatch.
                return request.getPath().endsWith(".jpg")
                        ? new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(PNG))
                        : super.dispatch(request);
            }
        };
        // The server returned here is the one stopSite shuts down after the test.
        server = TestSupport.startSite(site);
    }

    @After
    public void stopSite() throws Exception {
        TestSupport.stopSite(server);
    }

    /**
     * The library database holds the seeded manga entry; putApp below writes recent chapters and
     * extra chapters to the app database instead.
     */
    static void putLibrary(Object entity) {
        CupboardFactory.cupboard().withDatabase(LibraryDatabaseHelper.getInstance().getWritableDatabase()).put(entity);
    }

    static void putApp(Object entity) {
        CupboardFactory.cupboard().withDatabase(AppDatabaseHelper.getInstance().getWritableDatabase()).put(entity);
    }

    static Manga manga(String name, String url, int rank) {
        Manga manga = new Manga();
        manga.setSource(SOURCE);
        manga.setUrl(url);
        manga.setName(name);
        manga.setRank(rank);
        return manga;
    }

    /**
     * chapter(n) builds the URL MANGA + "/" + n and the name "One n", so chapter(3) gives MANGA/3
     * and "One 3", the name position() looks for.
     */
    static Chapter chapter(int number) {
        Chapter chapter = new Chapter();
        chapter.setSource(SOURCE);
        chapter.setUrl(MANGA + "/" + number);
        chapter.setParentUrl(MANGA);
        chapter.setName("One " + number);
        chapter.setNumber(number);
        return chapter;
    }

    /**
     * Uses the same URL and name scheme as chapter(n); recent(1, false, 3) gives MANGA/1, "One 1"
     * and saved page 3.
     */
    static RecentChapter recent(int number, boolean offline, int page) {
        RecentChapter recent = new RecentChapter();
        recent.setSource(SOURCE);
        recent.setUrl(MANGA + "/" + number);
        recent.setParentUrl(MANGA);
        recent.setName("One " + number);
        recent.setOffline(offline);
        recent.setPageNumber(page);
        return recent;
    }

    /**
     * Opens manga "one" (stored in the library, not yet fetched) and waits for the fetched chapters.
     */
    static ActivityController<MangaActivity> openManga() throws Exception {
        putLibrary(manga("One", MANGA, 1));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MangaActivity.class)
                .putExtra(MangaActivity.REQUEST_ARGUMENT_KEY, REQUEST);
        ActivityController<MangaActivity> controller = Robolectric.buildActivity(MangaActivity.class, intent).setup();
        // Waits for exactly two rows; awaitCount checks equality, so a list with more rows would
        // never satisfy it.
        awaitCount(chapters(controller.get()), 2);
        return controller;
    }

    static ListView chapters(Activity activity) {
        return (ListView) activity.findViewById(R.id.chapter_list);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Builds each row with row() and compares its text, so every row view must be a TextView;
     * returns -1 when no row has that name.
     */
    static int position(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(((TextView) row(list, i)).getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Passes null as convertView, so each call inflates a new view from the adapter instead of
     * reading the child shown on screen.
     */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static void awaitCount(final ListView list, final int count) throws Exception {
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getCount() == count;
            }
        });
    }

    /**
     * Polls until the fragment manager holds the tag, then looks the fragment up once more to
     * return it.
     */
    static Fragment awaitFragment(final Activity activity, final String tag) throws Exception {
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getFragmentManager().findFragmentByTag(tag) != null;
            }
        });
        return activity.getFragmentManager().findFragmentByTag(tag);
    }
}
