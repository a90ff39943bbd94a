package com.elranex.mangacoy.download.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.elranex.mangacoy.R;
import com.elranex.mangacoy.download.databases.AppDatabaseHelper;
import com.elranex.mangacoy.download.events.ChaptersChangedEvent;
import com.elranex.mangacoy.download.factories.ModelFactory;
import com.elranex.mangacoy.models.details.Chapter;
import com.elranex.mangacoy.models.downloads.DownloadChapter;
import com.elranex.mangacoy.ui.activities.MainActivity;
import com.elranex.mangacoy.utils.AppConstants;
import com.elranex.mangacoy.utils.DownloadSettings;
import com.elranex.mangacoy.utils.FileSaver;
import com.elranex.mangacoy.wrappers.RequestWrapper;

import d.d.o;
import d.f_2;
import d.g_2;
import d.i.g;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs chapter downloads in the background: intents queue, cancel, start, stop or restart them,
 * and the chapter rows and their flag values in the database decide what gets picked up next.
 */
public class DownloadService extends Service implements d.c_2<File> {
    public static final String TAG = DownloadService.class.getSimpleName();
    public static final String QUEUE_DOWNLOAD_ACTION = TAG + ":QueueDownloadIntent";
    public static final String CANCEL_DOWNLOAD_ACTION = TAG + ":CancelDownloadIntent";
    public static final String START_DOWNLOAD_ACTION = TAG + ":StartDownloadIntent";
    public static final String STOP_DOWNLOAD_ACTION = TAG + ":StopDownloadIntent";
    public static final String RESTART_DOWNLOAD_ACTION = TAG + ":RestartDownloadIntent";

    /**
     * START_STICKY lets the system recreate the service after killing it, possibly with a null
     * intent, which is why every handler checks for null.
     */
    private static final int DEFAULT_FLAGS = Service.START_STICKY;
    private static final int NOTIFICATION_ID = 1337;

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * The pool size also caps how many chapters fillQueue hands out at once.
     */
    private static final int POOL_SIZE = (CPU_COUNT > 0) ? CPU_COUNT : 2;

    private static final TimeUnit KEEP_ALIVE_UNIT = TimeUnit.SECONDS;

    private ConcurrentHashMap<String, g_2> activeDownloads;
    private g_2 queueSubscription, connectivitySubscription;

    private NotificationCompat.Builder notificationBuilder;
    private PowerManager.WakeLock wakeLock;
    private boolean stopped, initialized;

    /**
     * Core and maximum size are both POOL_SIZE, so the pool never grows. The unbounded deque makes
     * extra tasks wait rather than be rejected. The one-second keep-alive does not apply to core
     * threads unless core timeout is enabled.
     */
    private ThreadPoolExecutor executor;
    private d.j.c_2<DownloadChapter> chapterSubject;

    /**
     * One intent may carry several action extras. They are handled in this fixed order, so a queue
     * or cancel in the same intent is processed before start, stop and restart.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // get the intents and handle them in the background on a separate thread
        d.b_2.a(new d.b_2.b_3<Void>() {
            @Override
            public void a(f_2<? super Void> subscriber) {
                handleQueueIntent(intent);
                handleCancelIntent(intent);
                handleStartIntent(intent);
                handleStopIntent(intent);
                handleRestartIntent(intent);

                // we immediately complete the observable since we do not really use it, it only moves
                // the work onto another thread
                subscriber.j_();
            }
        }).d(g.c())
        .A();

        return DEFAULT_FLAGS;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopped = true;
        disposeSubscriptions();
        releaseWakeLock();
        if (executor != null) {
            executor.shutdown();
        }
    }

    /**
     * This service is passed to every download in startDownload. It stops only when the database
     * reports an empty download queue, not when a single chapter ends.
     */
    @Override
    public void j_() {
        // once there is nothing left to download, stop the service
        if (DatabaseQueries.isDownloadQueueEmpty().D().f()) {
            stopForeground(false);

            stopSelf();
        }
    }

    @Override
    public void a(Throwable throwable) {
        j_();
    }

    @Override
    public void a(File file) {
        // do nothing
    }

    /**
     * Initializes the service
     */
    private void initialize() {
        // The flag makes repeated start intents reuse the same wake lock, executor, subject and
        // receiver instead of creating a second set. It is set only after every step has run.
        if (!initialized) {
            acquireWakeLock();
            createExecutor();
            setupQueue();
            registerConnectivityReceiver();
            startForegroundNotification();
            initialized = true;
        }
    }

    /**
     * Acquires a wake lock so that when the phone goes to sleep the service will still have the resources
     * it needs to work
     */
    private void acquireWakeLock() {
        PowerManager pManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG + ":WakeLock");

        // Wake locks are reference counted by default, so the isHeld check keeps acquisitions from
        // stacking beyond the single release in releaseWakeLock.
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    private void releaseWakeLock() {
        // The wake lock is null when the service is destroyed before it was ever initialized.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * Creates an executor with which we can process background threads in parallel to each other
     */
    private void createExecutor() {
        // the pool size is based on the number of processor cores
        executor = new ThreadPoolExecutor(
                POOL_SIZE,
                POOL_SIZE,
                1L, KEEP_ALIVE_UNIT,
                new LinkedBlockingDeque<>()
        );
    }

    /**
     * Creates a queue for downloading chapters
     */
    private void setupQueue() {
        // Download subscriptions are keyed by FileSaver.toFileName of the chapter URL.
        // startDownload and handleCancelIntent must derive the key the same way.
        activeDownloads = new ConcurrentHashMap<>();
        chapterSubject = d.j.c_2.H();
        queueSubscription = chapterSubject.h(new o<DownloadChapter, Boolean>() {
            @Override
            public Boolean a(DownloadChapter chapter) {
                // This is checked against the database when the chapter arrives, not when it was
                // emitted, so a chapter whose row changed in between is dropped here.
                return DatabaseQueries.isChapterQueued(chapter).D().f();
            }
        })
        .f(new d.d.c_2<DownloadChapter>() {
            @Override
            public void a(DownloadChapter chapter) {
                startDownload(chapter);
            }
        });
    }

    /**
     * Registers a receiver that looks for network connectivity changes
     */
    private void registerConnectivityReceiver() {
        connectivitySubscription = d.a.d.a_2.a(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
                .f(new d.d.c_2<Intent>() {
                    @Override
                    public void a(Intent intent) {
                        if (isNetworkAvailable()) {
                            fillQueue();
                            // This re-enters the foreground after a lost connection has left it
                            // through stopForeground.
                            startForeground(NOTIFICATION_ID, notificationBuilder.build());

                            // acquire the wake lock again in case it was released when the connection was lost
                            if (!wakeLock.isHeld()) {
                                wakeLock.acquire();
                            }
                        } else {
                            // Passing false keeps the notification on screen while the service
                            // leaves the foreground state.
                            stopForeground(false);

                            // release the wake lock when the user is not connected to the internet
                            if (wakeLock.isHeld()) {
                                wakeLock.release();
                            }
                        }
                    }
                });
    }

    private void startDownload(final DownloadChapter chapter) {
        final String key = FileSaver.toFileName(chapter.getUrl());
        g_2 subscription = MangaService.downloadChapter(chapter)
                .e(new d.d.b_2() {
                    @Override
                    public void a() {
                        // When a download ends, its entry is removed and the freed slot is
                        // refilled, but only while a usable network exists.
                        g_2 subscription = activeDownloads.remove(key);
                        if (subscription != null) {
                            subscription.b();
                        }

                        if (isNetworkAvailable()) {
                            fillQueue();
                        }
                    }
                })
                .d(g.a(executor))
                .b(this);

        // The entry is only added after the subscription has been created, so handleCancelIntent
        // can only find a download after this line has run.
        activeDownloads.put(key, subscription);
    }

    /**
     * Disposes all the subscriptions
     */
    private void disposeSubscriptions() {
        // These null checks allow onDestroy to run on a service that was never initialized.
        if (activeDownloads != null) {
            for (g_2 subscription : activeDownloads.values()) {
                if (subscription != null) {
                    subscription.b();
                }
            }
        }

        if (queueSubscription != null) {
            queueSubscription.b();
            queueSubscription = null;
        }

        if (connectivitySubscription != null) {
            connectivitySubscription.b();
            connectivitySubscription = null;
        }
    }

    /**
     * Handles the intent for queueing new chapters
     *
     * @param intent intent used in the service
     */
    private synchronized void handleQueueIntent(Intent intent) {
        if (intent != null && intent.hasExtra(QUEUE_DOWNLOAD_ACTION)) {
            List<Chapter> chapters = intent.getParcelableArrayListExtra(QUEUE_DOWNLOAD_ACTION);
            if (chapters != null) {

                // batch the insertions in a single transaction
                SQLiteDatabase db = AppDatabaseHelper.getInstance().getWritableDatabase();
                db.beginTransaction();
                try {
                    for (Chapter chapter : chapters) {
                        // Null entries in the extra are skipped rather than failing the whole
                        // batch.
                        if (chapter == null) {
                            continue;
                        }

                        DownloadChapter downloadChapter = ModelFactory.DOWNLOAD_CHAPTER.create();

                        downloadChapter.setSource(chapter.getSource());
                        downloadChapter.setUrl(chapter.getUrl());
                        downloadChapter.setParentUrl(chapter.getParentUrl());
                        downloadChapter.setName(chapter.getName());

                        // The chapter directory is <base>/<source>/<toFileName(url)>. The base is
                        // the external download directory or, otherwise, the app's private files
                        // directory.
                        boolean externalSaving = DownloadSettings.isExternalSaving();
                        if (externalSaving) {
                            File appDirectory = new File(DownloadSettings.getExternalDirectory());
                            File sourceDirectory = new File(appDirectory, downloadChapter.getSource());
                            File chapterDirectory = new File(sourceDirectory, FileSaver.toFileName(downloadChapter.getUrl()));
                            downloadChapter.setDirectory(chapterDirectory.getAbsolutePath());
                        } else {
                            File filesDirectory = getApplicationContext().getFilesDir();
                            File sourceDirectory = new File(filesDirectory, downloadChapter.getSource());
                            File chapterDirectory = new File(sourceDirectory, FileSaver.toFileName(downloadChapter.getUrl()));
                            downloadChapter.setDirectory(chapterDirectory.getAbsolutePath());
                        }

                        // create a nomedia file if we use external saving
                        if (externalSaving) {
                            File appDirectory = new File(DownloadSettings.getExternalDirectory());
                            // A .nomedia file keeps media scanners from indexing the downloaded
                            // pages. If it cannot be created, the chapter is still queued.
                            File noMedia = new File(appDirectory, ".nomedia");
                            if (!noMedia.exists()) {
                                if (!appDirectory.exists()) {
                                    appDirectory.mkdirs();
                                }

                                try {
                                    noMedia.createNewFile();
                                } catch (IOException e) {
                                    // noop
                                }
                            }
                        }

                        // we initially set the flag as not started so that it will be queued
                        downloadChapter.setFlag(0);
                        DatabaseQueries.put(downloadChapter);
                    }

                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }

            // notify that chapters has been changed
            EventBus.getDefault().post(new ChaptersChangedEvent());

            // intent is one time use so we remove it
            intent.removeExtra(QUEUE_DOWNLOAD_ACTION);

            // stop the service if it has not been initialized yet, otherwise only when there is
            // nothing left to download
            if (!initialized) {
                // Before initialization, queueing only stores the rows. Downloads begin with a
                // start intent, later or in this same intent.
                if (!intent.hasExtra(START_DOWNLOAD_ACTION)) {
                    stopForeground(false);
                    stopSelf();
                }
            } else {
                if (DatabaseQueries.isDownloadQueueEmpty().D().f()) {
                    stopForeground(false);
                    stopSelf();
                }
            }
        }
    }

    /**
     * Handles the intent for cancelling chapters for download
     *
     * @param intent intent used in the service
     */
    private synchronized void handleCancelIntent(Intent intent) {
        if (intent != null && intent.hasExtra(CANCEL_DOWNLOAD_ACTION)) {
            List<DownloadChapter> chapters = intent.getParcelableArrayListExtra(CANCEL_DOWNLOAD_ACTION);
            if (chapters != null) {

                SQLiteDatabase db = AppDatabaseHelper.getInstance().getWritableDatabase();
                db.beginTransaction();
                try {
                    for (DownloadChapter chapter : chapters) {
                        if (chapter == null) {
                            continue;
                        }

                        // activeDownloads exists only after initialize, so an uninitialized
                        // service just deletes files and rows.
                        if (initialized) {
                            String key = FileSaver.toFileName(chapter.getUrl());
                            g_2 activeDownload = activeDownloads.remove(key);
                            if (activeDownload != null) {
                                // A running download is disposed before its directory and rows are
                                // deleted.
                                activeDownload.b();
                            }
                        }

                        FileSaver.deleteDirectory(new File(chapter.getDirectory()));
                        DatabaseQueries.deleteDownloadChapter(chapter);

                        // The call blocks until the page rows are deleted, inside the same open
                        // transaction.
                        DatabaseQueries.deleteDownloadPages(
                                new RequestWrapper(chapter.getSource(),
                                        chapter.getUrl()))
                                .D().f();
                    }

                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }

            }

            // notify that chapters has been changed
            EventBus.getDefault().post(new ChaptersChangedEvent());

            // intent is one time use so we remove it
            intent.removeExtra(CANCEL_DOWNLOAD_ACTION);

            // if the service was initialized, fill the queue again
            if (initialized) {
                // Cancelling may free pool slots, so the queue is topped up again.
                if (isNetworkAvailable()) {
                    fillQueue();
                }

                // stop the service if there are no more chapters to download
                if (DatabaseQueries.isDownloadQueueEmpty().D().f()) {
                    stopForeground(false);
                    stopSelf();
                }
            } else {
                stopForeground(false);
                stopSelf();
            }
        }
    }

    /**
     * Handles the intent for starting the downloads
     *
     * @param intent intent used in the service
     */
    private synchronized void handleStartIntent(Intent intent) {
        if (intent != null && intent.hasExtra(START_DOWNLOAD_ACTION)) {
            // initialize is idempotent, so repeated start intents are harmless.
            initialize();

            // notify that chapters has been changed
            EventBus.getDefault().post(new ChaptersChangedEvent());

            // intent is one time use so we remove it
            intent.removeExtra(START_DOWNLOAD_ACTION);

            // Without a usable network, nothing is handed out here; the connectivity receiver
            // fills the queue once a connection appears.
            if (isNetworkAvailable()) {
                fillQueue();
            }

            if (DatabaseQueries.isDownloadQueueEmpty().D().f()) {
                stopForeground(false);
                stopSelf();
            }
        }
    }

    /**
     * Handles the stop intent for the service
     *
     * @param intent intent used in the service
     */
    private void handleStopIntent(Intent intent) {
        if (intent != null && intent.hasExtra(STOP_DOWNLOAD_ACTION)) {
            // After this, fillQueue returns at once for the rest of this instance's life, so
            // completions still arriving cannot start new downloads.
            stopped = true;
            disposeSubscriptions();
            // Subscriptions are disposed first, then every queued chapter is re-flagged -100
            // before the service stops.
            pauseQueuedChapters();

            // notify that chapters has been changed
            EventBus.getDefault().post(new ChaptersChangedEvent());

            // intent is one time use so we remove it
            intent.removeExtra(STOP_DOWNLOAD_ACTION);

            stopForeground(false);
            stopSelf();
        }
    }

    /**
     * Handles the restart intent for the service
     *
     * @param intent intent used in the service
     */
    private synchronized void handleRestartIntent(Intent intent) {
        if (intent != null && intent.hasExtra(RESTART_DOWNLOAD_ACTION)) {
            // Unlike stop, this neither sets stopped nor disposes subscriptions here; onDestroy
            // does both when the service ends.
            pauseQueuedChapters();

            intent.removeExtra(RESTART_DOWNLOAD_ACTION);

            stopForeground(false);
            stopSelf();
        }
    }

    /**
     * Gets chapters that were not started and queues them for download, up to the free slots of the pool
     */
    private synchronized void fillQueue() {
        // The method runs from download completions, the connectivity receiver and intent
        // handlers. Synchronization keeps two callers from counting the same free slots.
        if (stopped || chapterSubject == null) {
            return;
        }

        // Free slots are the pool size minus running chapters. For example, with POOL_SIZE 4 and 3
        // running, at most 1 not-started chapter is fetched; with 4 or more running, none is.
        int availableSpace = POOL_SIZE;
        Cursor activeCursor = DatabaseQueries.getRunningChapters().D().f();
        if (activeCursor != null) {
            availableSpace -= activeCursor.getCount();
            activeCursor.close();
        }

        if (availableSpace > 0) {
            Cursor cursor = DatabaseQueries.getNotStartedChapters(availableSpace).D().f();
            if (cursor != null && cursor.getCount() != 0) {

                List<DownloadChapter> chapters = DatabaseQueries.toList(cursor, DownloadChapter.class);
                if (chapters != null) {

                    // Every chapter is flagged 100 and saved before any is emitted, so the
                    // database check in setupQueue already sees the new flag for each of them.
                    for (DownloadChapter chapter : chapters) {
                        chapter.setFlag(100);
                        DatabaseQueries.put(chapter);
                    }

                    for (DownloadChapter chapter : chapters) {
                        chapterSubject.a(chapter);
                    }

                    // notify that chapters has been changed
                    EventBus.getDefault().post(new ChaptersChangedEvent());
                }
            } else if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Gets chapters that were added to the queue and sets a flag indicating it is inactive
     */
    private synchronized void pauseQueuedChapters() {
        Cursor cursor = DatabaseQueries.getQueuedChapters().D().f();
        if (cursor != null) {

            List<DownloadChapter> chapters = DatabaseQueries.toList(cursor, DownloadChapter.class);
            SQLiteDatabase db = AppDatabaseHelper.getInstance().getWritableDatabase();
            db.beginTransaction();
            try {
                for (DownloadChapter chapter : chapters) {
                    chapter.setFlag(-100);
                    DatabaseQueries.put(chapter);
                }

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

        }
    }

    /**
     * Checks if the user is connected to the internet.
     *
     * @return {@code true} if there's an internet connection, else {@code false}
     */
    private boolean isNetworkAvailable() {
        boolean useWifiOnly = DownloadSettings.isWifiOnly();
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();

        // A connection that is still being set up counts as available.
        boolean available = info != null && info.isConnectedOrConnecting();
        if (available) {
            if (useWifiOnly) {
                // With the Wi-Fi-only setting, any other connected network type is reported as
                // unavailable.
                return info.getType() == ConnectivityManager.TYPE_WIFI;
            }
            return true;
        }

        return false;
    }

    /**
     * Starts the built in foreground notification
     */
    private void startForegroundNotification() {
        // build the pending intent that opens the main activity when the notification is clicked
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(MainActivity.PAGE_EXTRA, AppConstants.DOWNLOADS_PAGE);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // The parent stack gives the opened activity its declared back navigation.
        stackBuilder.addParentStack(MainActivity.class);
        stackBuilder.a(intent);

        // FLAG_UPDATE_CURRENT makes an existing pending intent with request code 0 take the new
        // extras.
        PendingIntent contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        // setProgress(0, 0, true) shows an indeterminate bar, since no overall progress is
        // tracked.
        notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_cloud)
                .setContentTitle(getText(R.string.notification_download_title))
                .setContentText(getText(R.string.notification_download_text))
                .setProgress(0, 0, true)
                .setContentIntent(contentIntent);

        startForeground(NOTIFICATION_ID, notificationBuilder.build());
    }
}
