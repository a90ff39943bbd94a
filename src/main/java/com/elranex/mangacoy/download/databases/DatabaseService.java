/*
 * Runs database changes requested by intents on the IntentService worker thread. onHandleIntent
 * passes each intent to five handlers in a fixed order, and each handler acts only if its own
 * extra key is present, so one intent can carry several requests. The list handlers make their
 * per-item DatabaseQueries calls inside one transaction on the AppDatabaseHelper database. They
 * then post EventBus events so views can reload. Each handler removes its extra once it is done.
 */
package com.elranex.mangacoy.download.databases;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elranex.mangacoy.download.events.ChaptersChangedEvent;
import com.elranex.mangacoy.download.events.FavouritesEvent;
import com.elranex.mangacoy.download.events.RecentChaptersEvent;
import com.elranex.mangacoy.download.events.RecentEvent;
import com.elranex.mangacoy.download.services.DatabaseQueries;
import com.elranex.mangacoy.models.databases.FavouriteManga;
import com.elranex.mangacoy.models.databases.RecentChapter;
import com.elranex.mangacoy.models.downloads.DownloadChapter;
import com.elranex.mangacoy.models.downloads.DownloadManga;
import com.elranex.mangacoy.utils.FileSaver;
import com.elranex.mangacoy.wrappers.RequestWrapper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

public class DatabaseService extends IntentService {
    /**
     * Names the worker thread and prefixes every extra key, so CREATE_RECENT_CHAPTERS_INTENT
     * becomes "DatabaseService:CreateRecentChaptersIntent".
     */
    public static final String TAG = DatabaseService.class.getSimpleName();

    /**
     * Extra keys: a sender puts its payload under one of these exact strings, and each handler
     * below matches on one of them.
     */
    public static final String CREATE_RECENT_CHAPTERS_INTENT = TAG + ":CreateRecentChaptersIntent";

    public static final String DELETE_FAVOURITE_MANGA_INTENT = TAG + ":DeleteFavouriteMangaIntent";

    public static final String DELETE_RECENT_CHAPTERS_INTENT = TAG + ":DeleteRecentChaptersIntent";

    public static final String DELETE_DOWNLOAD_MANGA_INTENT = TAG + ":DeleteDownloadMangaIntent";

    public static final String DELETE_DOWNLOAD_CHAPTERS_INTENT = TAG + ":DeleteDownloadChaptersIntent";


    public DatabaseService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // When one intent carries several extras, this order decides what runs first: recent
        // chapters are created before any are deleted, and download manga are handled before
        // download chapters.
        createRecentChapters(intent);

        deleteFavouriteManga(intent);

        deleteRecentChapters(intent);

        deleteDownloadManga(intent);

        deleteDownloadChapters(intent);
    }


    private void createRecentChapters(Intent intent) {
        if (intent != null && intent.hasExtra(CREATE_RECENT_CHAPTERS_INTENT)) {
            // Read with getSerializableExtra and an unchecked cast, while the other list handlers
            // use getParcelableArrayListExtra; a value that is not an ArrayList throws
            // ClassCastException here.
            ArrayList<RecentChapter> recentChapters = (ArrayList<RecentChapter>) intent.getSerializableExtra(CREATE_RECENT_CHAPTERS_INTENT);
            if (recentChapters != null) {
                //saat melakukan perubahan database, mulai transaction dulu
                SQLiteDatabase database = AppDatabaseHelper.getInstance().getWritableDatabase();
                // One transaction spans the whole list, so if the loop throws, endTransaction runs
                // without setTransactionSuccessful and changes made on this database are rolled
                // back together.
                database.beginTransaction();
                try {
                    for (RecentChapter recentChapter : recentChapters) {
                        // Null entries are skipped, not passed on to DatabaseQueries.
                        if (recentChapter != null) {
                            DatabaseQueries.createRecentChapter(recentChapter);
                        }
                    }
                    //sukses, terapkan perubahan database karena sudah pasti berhasil (antisipasi data korup)
                    database.setTransactionSuccessful();
                } finally {
                    //akhiri transaction hingga perubahan diterapkan
                    database.endTransaction();
                }
            }

            //update view that's using recent chapters data
            EventBus.getDefault().post(new RecentChaptersEvent());
            // Like the post above, these posts sit outside the null check, so they fire even when
            // the extra held null.
            EventBus.getDefault().post(new ChaptersChangedEvent());
            EventBus.getDefault().post(new RecentEvent());

            //remove old extra/data
            intent.removeExtra(CREATE_RECENT_CHAPTERS_INTENT);
        }
    }

    private void deleteFavouriteManga(Intent intent) {
        if (intent != null && intent.hasExtra(DELETE_FAVOURITE_MANGA_INTENT)) {
            // A null list is tolerated, and FavouritesEvent is still posted afterwards.
            ArrayList<FavouriteManga> favouriteMangas = intent.getParcelableArrayListExtra(DELETE_FAVOURITE_MANGA_INTENT);
            if (favouriteMangas != null) {
                //saat melakukan perubahan database, mulai transaction dulu
                SQLiteDatabase database = AppDatabaseHelper.getInstance().getWritableDatabase();
                database.beginTransaction();
                try {
                    for (FavouriteManga favouriteManga : favouriteMangas) {
                        if (favouriteManga != null) {
                            DatabaseQueries.deleteFavouriteManga(favouriteManga);
                        }
                    }
                    //sukses, terapkan perubahan database karena sudah pasti berhasil (antisipasi data korup)
                    database.setTransactionSuccessful();
                } finally {
                    //akhiri transaction hingga perubahan diterapkan
                    database.endTransaction();
                }
            }

            //update view that's using favourite mangas data
            EventBus.getDefault().post(new FavouritesEvent());

            //remove old extra/data
            intent.removeExtra(DELETE_FAVOURITE_MANGA_INTENT);
        }
    }

    private void deleteRecentChapters(Intent intent) {
        if (intent != null && intent.hasExtra(DELETE_RECENT_CHAPTERS_INTENT)) {
            // Only RecentEvent follows a deletion; unlike creation, no RecentChaptersEvent or
            // ChaptersChangedEvent is posted.
            ArrayList<RecentChapter> recentChapters = intent.getParcelableArrayListExtra(DELETE_RECENT_CHAPTERS_INTENT);
            if (recentChapters != null) {
                //saat melakukan perubahan database, mulai transaction dulu
                SQLiteDatabase database = AppDatabaseHelper.getInstance().getWritableDatabase();
                database.beginTransaction();
                try {
                    for (RecentChapter recentChapter : recentChapters) {
                        if (recentChapter != null) {
                            DatabaseQueries.deleteRecentChapter(recentChapter);
                        }
                    }
                    //sukses, terapkan perubahan database karena sudah pasti berhasil (antisipasi data korup)
                    database.setTransactionSuccessful();
                } finally {
                    //akhiri transaction hingga perubahan diterapkan
                    database.endTransaction();
                }
            }

            //update view that's using recent data
            EventBus.getDefault().post(new RecentEvent());

            //remove old extra/data
            intent.removeExtra(DELETE_RECENT_CHAPTERS_INTENT);
        }

    }

    private void deleteDownloadManga(Intent intent) {

        if (intent != null && intent.hasExtra(DELETE_DOWNLOAD_MANGA_INTENT)) {
            // A single object rather than a list, handled outside any transaction and with no
            // event posted.
            DownloadManga downloadManga = intent.getParcelableExtra(DELETE_DOWNLOAD_MANGA_INTENT);
            if (downloadManga != null) {
                // Looks up requests by the manga's source and URL; the true flag and the D().f()
                // chain are passed through as they stand.
                Cursor cursor = DatabaseQueries.queryRequest(
                        new RequestWrapper(
                                downloadManga.getSource(),
                                downloadManga.getUrl()
                        ),
                        true
                ).D().f();

                // The manga row is deleted only when the lookup finds nothing. A null cursor or
                // zero rows deletes it, while a cursor with, say, 2 rows leaves it in place.
                if (cursor == null || cursor.getCount() == 0) {
                    DatabaseQueries.deleteDownloadManga(downloadManga);
                }
                // The cursor is closed on both paths, whether or not the row was deleted.
                if (cursor != null) {
                    cursor.close();
                }
            }

            //remove old extra/data
            intent.removeExtra(DELETE_DOWNLOAD_MANGA_INTENT);
        }
    }

    private void deleteDownloadChapters(Intent intent) {
        if (intent != null && intent.hasExtra(DELETE_DOWNLOAD_CHAPTERS_INTENT)) {
            ArrayList<DownloadChapter> downloadChapters = intent.getParcelableArrayListExtra(DELETE_DOWNLOAD_CHAPTERS_INTENT);
            if (downloadChapters != null) {
                //saat melakukan perubahan database, mulai transaction dulu
                SQLiteDatabase database = AppDatabaseHelper.getInstance().getWritableDatabase();
                database.beginTransaction();
                try {
                    for (DownloadChapter downloadChapter : downloadChapters) {
                        if (downloadChapter != null) {
                            // For each non-null entry, the chapter's folder is removed from disk
                            // before its row is deleted; removing files is not part of the
                            // database transaction.
                            FileSaver.deleteDirectory(new File(downloadChapter.getDirectory()));
                            DatabaseQueries.deleteDownloadChapter(downloadChapter);
                        }
                    }
                    //sukses, terapkan perubahan database karena sudah pasti berhasil (antisipasi data korup)
                    database.setTransactionSuccessful();
                } finally {
                    //akhiri transaction hingga perubahan diterapkan
                    database.endTransaction();
                }
            }

            //update view that's using chapters data
            EventBus.getDefault().post(new ChaptersChangedEvent());

            //remove old extra/data
            intent.removeExtra(DELETE_DOWNLOAD_CHAPTERS_INTENT);
        }
    }

}
