/*
 * Drives DownloadService through the intents Android would deliver, against PecintaSite served by
 * a MockWebServer, and checks the download rows, page rows, files and notification it leaves.
 * setUp resets singletons and starts the site, and tearDown opens the site's latch so held
 * requests can end before the server stops. Chapters are queued by one service instance, which
 * must stop itself, and then downloaded by another that is started. Progress is read from the app
 * database through rows() and flagged(), and from the site's request log through requested().
 * Waits go through TestSupport.await with Callable conditions, because downloads run off the test
 * thread.
 */
package com.elranex.mangacoy.download.services;

import static com.elranex.mangacoy.sources.PecintaSite.MANGA;
import static com.elranex.mangacoy.sources.PecintaSite.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import com.elranex.mangacoy.TestSupport;
import com.elranex.mangacoy.models.details.Chapter;
import com.elranex.mangacoy.models.downloads.DownloadChapter;
import com.elranex.mangacoy.models.downloads.DownloadManga;
import com.elranex.mangacoy.models.downloads.DownloadPage;
import com.elranex.mangacoy.sources.PecintaSite;
import com.elranex.mangacoy.sources.PecintaSource;
import com.elranex.mangacoy.ui.activities.MainActivity;
import com.elranex.mangacoy.utils.AppConstants;
import com.elranex.mangacoy.utils.DownloadSettings;
import com.elranex.mangacoy.utils.FileSaver;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private final PecintaSite site = new PecintaSite();
    private final Application context = RuntimeEnvironment.getApplication();
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        server = TestSupport.startSite(site);
    }

    @After
    public void tearDown() throws Exception {
        // Counting down here lets any request parked on hold return before the server stops. A
        // test that already counted down is unaffected, because the latch stays at zero.
        site.release.countDown();
        TestSupport.stopSite(server);
    }

    /** Hands the action to the service (a new one when null) as Android does. */
    private DownloadService send(DownloadService service, String action, ArrayList<? extends Parcelable> extra) {
        // Reusing an instance lets later actions reach the service that is already downloading. A
        // fresh instance is built through Robolectric's create, so it has been through onCreate
        // before it gets the command.
        service = (service != null) ? service : Robolectric.buildService(DownloadService.class).create().get();
        Intent intent = new Intent(context, DownloadService.class);
        // Plain actions travel as a boolean extra keyed by the action name, and actions with a
        // payload carry their list under that same key. The service is therefore driven by which
        // extras are present, not by the intent's action.
        if (extra == null) {
            intent.putExtra(action, true);
        } else {
            intent.putParcelableArrayListExtra(action, extra);
        }
        service.onStartCommand(intent, 0, 1);
        return service;
    }

    private DownloadService start() {
        return send(null, DownloadService.START_DOWNLOAD_ACTION, null);
    }

    /** Queues chapters of manga "one" as the chapter screen does: a service that stores the rows and stops. */
    private void queue(int... numbers) throws Exception {
        // Returns only once the queuing instance has stopped itself and exactly numbers.length
        // rows sit at flag 0. For example, queue(1, 2) returns when two unstarted rows exist.
        // Because flagged counts every row, rows from earlier runs must carry other flags.
        TestSupport.await(done(send(null, DownloadService.QUEUE_DOWNLOAD_ACTION, chapters(numbers)), 0, numbers.length));
    }

    /**
     * Each chapter URL is MANGA + "/" + number, so number 2 gives MANGA/2 with the name "One 2".
     * These four-part paths are the ones the site answers with a chapter page.
     */
    private static ArrayList<Chapter> chapters(int... numbers) {
        ArrayList<Chapter> chapters = new ArrayList<>();
        for (int number : numbers) {
            Chapter chapter = new Chapter();
            chapter.setSource(PecintaSource.SOURCE_NAME);
            chapter.setUrl(MANGA + "/" + number);
            chapter.setParentUrl(MANGA);
            chapter.setName("One " + number);
            chapters.add(chapter);
        }
        return chapters;
    }

    private static List<DownloadChapter> rows() {
        // Ordering by Url makes index 0 chapter 1 when single-digit chapters are queued. From ten
        // chapters on, text order puts /10 before /2.
        return app().query(DownloadChapter.class).orderBy("Url").list();
    }

    private static int flagged(int flag) {
        int n = 0;
        for (DownloadChapter row : rows()) {
            n += (row.getFlag() == flag) ? 1 : 0;
        }
        return n;
    }

    /** The service stopped itself with this many chapters so flagged. */
    private static Callable<Boolean> done(final DownloadService service, final int flag, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions must hold. The self-stop alone would pass with other flags, and
                // the count alone would pass while the service is still working.
                return shadowOf(service).isStoppedBySelf() && flagged(flag) == count;
            }
        };
    }

    private Callable<Boolean> requested(final String part, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Includes requests still blocked on hold, because the site logs a path before it
                // waits.
                return site.count(part) == count;
            }
        };
    }

    private static NetworkInfo network(int type) {
        // A connected network of the given type, used to switch what the wifi_only check sees.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }

    @Test
    public void queueStoresNotStartedRowsWithFoldersAndNomedia() throws Exception {
        // With external saving on, each queued row points into a folder under the external
        // download directory. That folder sits inside one named after the source and is named by
        // FileSaver from the chapter URL.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("external_saving", true).commit();

        queue(1, 2);

        File base = new File(DownloadSettings.getExternalDirectory(), PecintaSource.SOURCE_NAME);
        for (DownloadChapter row : rows()) {
            assertEquals(new File(base, FileSaver.toFileName(row.getUrl())).getAbsolutePath(), row.getDirectory());
        }
        // The .nomedia marker is expected at the top of the external directory, not inside the
        // source folder.
        assertTrue(new File(DownloadSettings.getExternalDirectory(), ".nomedia").exists());
    }

    @Test
    public void startDownloadsChapterPageByPageIntoFilesThenStops() throws Exception {
        queue(1);
        DownloadService service = start();
        TestSupport.await(done(service, 200, 1));

        DownloadChapter row = rows().get(0);
        // The site's chapter page offers two page options, so two pages and two saved files are
        // expected.
        assertEquals(2, row.getTotalPages());
        assertEquals(2, new File(row.getDirectory()).list().length);
        // Page rows are gone once the chapter completes, while a DownloadManga row for the parent
        // manga stays.
        assertTrue(app().query(DownloadPage.class).list().isEmpty());
        assertEquals(MANGA, app().query(DownloadManga.class).get().getUrl());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        Intent[] opened = shadowOf(notification.contentIntent).getSavedIntents();
        // The last intent saved on the notification's PendingIntent is the one opened:
        // MainActivity on the downloads page.
        Intent main = opened[opened.length - 1];
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(AppConstants.DOWNLOADS_PAGE, main.getIntExtra(MainActivity.PAGE_EXTRA, -1));
    }

    @Test
    public void failedPageFlagsChapterAndResumeSkipsSavedPages() throws Exception {
        // Cutting off the second image leaves page 1 at 200, page 2 at 0 and the chapter at -200.
        site.fail = "one-1-2.png";
        queue(1);
        TestSupport.await(done(start(), -200, 1));
        List<DownloadPage> pages = app().query(DownloadPage.class).orderBy("Url").list();
        assertEquals(200, pages.get(0).getFlag());
        assertEquals(0, pages.get(1).getFlag());

        site.fail = null;
        // Resumes on the test thread through the chained call. Page 1 must not be fetched again,
        // so its request count stays at one from the first run.
        MangaService.downloadChapter(rows().get(0)).E().D().f();

        assertEquals(1, site.count("one-1-1.png"));
        assertEquals(200, rows().get(0).getFlag());
        assertEquals(2, new File(rows().get(0).getDirectory()).list().length);
    }

    @Test
    public void resumeCompletesChapterWhoseLastPageWasSavedBefore() throws Exception {
        site.fail = "one-1-2.png";
        queue(1);
        TestSupport.await(done(start(), -200, 1));
        List<DownloadPage> pages = app().query(DownloadPage.class).orderBy("Url").list();
        // Swaps the flags so page 1 needs fetching and page 2, the last, counts as saved. The
        // resume must still mark the chapter 200 when the last page is not fetched in this run.
        pages.get(0).setFlag(0);
        pages.get(1).setFlag(200);
        app().put(pages.get(0), pages.get(1));

        site.fail = null;
        MangaService.downloadChapter(rows().get(0)).E().D().f();
        assertEquals(200, rows().get(0).getFlag());
    }

    @Test
    public void queueAndStartInOneIntentKeepTheServiceRunning() throws Exception {
        // Holding the chapter page keeps the download in progress while the service's state is
        // checked.
        site.hold = "/manga/one/";
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // One intent carries both the queue list and the start flag. The service must not stop
        // itself after queuing while the started download is pending.
        service.onStartCommand(new Intent(context, DownloadService.class).putExtra(DownloadService.START_DOWNLOAD_ACTION, true)
                .putParcelableArrayListExtra(DownloadService.QUEUE_DOWNLOAD_ACTION, chapters(1)), 0, 1);
        TestSupport.await(requested("/manga/one/", 1));
        assertFalse(shadowOf(service).isStoppedBySelf());
        site.release.countDown();
        TestSupport.await(done(service, 200, 1));
    }

    @Test
    public void poolSizeCapsChaptersStartedAtOnce() throws Exception {
        // The cap is expected to equal the processor count, so one chapter more than that is
        // queued.
        int pool = Runtime.getRuntime().availableProcessors();
        int[] numbers = new int[pool + 1];
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = i + 1;
        }
        site.hold = "/manga/one/";
        queue(numbers);
        DownloadService service = start();
        TestSupport.await(requested("/manga/one/", pool));
        // The pause gives any further chapter time to send a request, so the equality below is
        // meaningful.
        Thread.sleep(300);

        assertEquals(pool, site.requests.size());
        // Running chapters carry 100, and the one left waiting stays at 0. With four processors,
        // for example, four rows sit at 100 and one at 0.
        assertEquals(pool, flagged(100));
        assertEquals(1, flagged(0));
        site.release.countDown();
        TestSupport.await(done(service, 200, pool + 1));
    }

    @Test
    public void cancelStopsRunningDownloadAndDeletesFolderAndRows() throws Exception {
        // Holding the second image keeps the chapter running with its folder already created.
        site.hold = "one-1-2.png";
        queue(1);
        DownloadService service = start();
        TestSupport.await(requested("one-1-2.png", 1));
        DownloadChapter row = rows().get(0);
        assertTrue(new File(row.getDirectory()).exists());

        // Cancel carries the DownloadChapter rows themselves as its payload.
        send(service, DownloadService.CANCEL_DOWNLOAD_ACTION, new ArrayList<>(Arrays.asList(row)));
        TestSupport.await(done(service, 100, 0));

        assertTrue(rows().isEmpty());
        assertTrue(app().query(DownloadPage.class).list().isEmpty());
        site.release.countDown();
        // The folder is checked only after the held request is released and has had time to end. A
        // page that finishes after the cancel must therefore not leave the folder behind.
        Thread.sleep(300);
        assertFalse(new File(row.getDirectory()).exists());
    }

    @Test
    public void stopAndRestartPauseQueuedChaptersAndStopTheService() throws Exception {
        site.hold = "/manga/one/";
        queue(1);
        DownloadService service = start();
        TestSupport.await(requested("/manga/one/", 1));
        send(service, DownloadService.STOP_DOWNLOAD_ACTION, null);
        // Stop sent to the same instance is expected to move the running chapter to -100 and stop
        // the service.
        TestSupport.await(done(service, -100, 1));

        // A new queue and start take chapter 2. Waiting for more than one chapter-path request
        // shows that the new run is under way before the restart action arrives.
        queue(2);
        DownloadService running = start();
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return site.count("/manga/one/") > 1;
            }
        });
        // The restart action is expected to leave both chapters at -100 and the service stopped.
        send(running, DownloadService.RESTART_DOWNLOAD_ACTION, null);
        TestSupport.await(done(running, -100, 2));
        // Android destroys the stopped service; its ended downloads must not hand out the paused chapters.
        running.onDestroy();
        // The pause lets downloads ended by onDestroy finish before the flags are counted.
        Thread.sleep(300);
        assertEquals(2, flagged(-100));
    }

    @Test
    public void wifiOnlyWaitsForWifi() throws Exception {
        // With wifi_only on and only a mobile network, the service should post its foreground
        // notification but send no request, and the row should stay at 0.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("wifi_only", true).commit();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Application.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
        queue(1);
        final DownloadService service = start();
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(service).getLastForegroundNotification() != null;
            }
        });
        Thread.sleep(300);
        assertEquals(0, site.requests.size());
        assertEquals(1, flagged(0));

        shadowOf(manager).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
        // The broadcast after switching to wifi lets the service see the change and run the
        // chapter to completion.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.await(done(service, 200, 1));
    }
}
