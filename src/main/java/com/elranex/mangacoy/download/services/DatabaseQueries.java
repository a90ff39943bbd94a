/*
 * Static data-access helpers over two SQLite databases: the library database, which only
 * queryManga and updateDownloadManga read, and the app database, which holds chapters, recents,
 * favourites and downloads. Each d.b_2 factory wraps a callback that runs the SQL, passes the
 * result to subscriber.a and then calls j_, and passes any Throwable to subscriber.a instead.
 * Cursors handed out this way are never closed here; the receiver owns them and can release them
 * through toList or toObject. Rows are matched by Source and Url (or ParentUrl) rather than by
 * _id, except for the update helpers, which match on _id.
 */
package com.elranex.mangacoy.download.services;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.elranex.mangacoy.download.databases.AppDatabaseHelper;
import com.elranex.mangacoy.download.databases.LibraryDatabaseHelper;
import com.elranex.mangacoy.models.databases.FavouriteManga;
import com.elranex.mangacoy.models.databases.RecentChapter;
import com.elranex.mangacoy.models.details.Manga;
import com.elranex.mangacoy.models.downloads.DownloadChapter;
import com.elranex.mangacoy.models.downloads.DownloadManga;
import com.elranex.mangacoy.models.downloads.DownloadPage;
import com.elranex.mangacoy.wrappers.RequestWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import d.f_2;
import nl.qbusict.cupboard.CupboardFactory;

/**
 * Reads and writes of both databases. Queries run when subscribed and emit one cursor; writes are
 * plain calls on the caller's thread, so they join a transaction the caller has open.
 * Download flags: 0 queued, 100 running, 200 complete, -100 paused by stop or restart, -200 failed.
 */
public class DatabaseQueries {

    /**
     * Throws so that even a reflective call cannot create an instance.
     */
    private DatabaseQueries() {
        throw new AssertionError();
    }

    /**
     * The manga's chapters in chapter number order; descending reverses it.
     */
    public static d.b_2<Cursor> queryChapters(RequestWrapper request, boolean descending) {
        // Rows with the same Number come back in no fixed order relative to each other.
        return query(false, "Chapter", "Source = ? AND ParentUrl = ?",
                new String[]{request.getSource(), request.getUrl()},
                descending ? "Number DESC" : "Number ASC", null);
    }

    /**
     * The manga's recent chapters with this offline flag (true: marked read from the downloads), newest first.
     */
    public static d.b_2<Cursor> queryRecentChapters(RequestWrapper request, boolean offline) {
        // The boolean is turned into "1" or "0" because selection arguments must be strings.
        return query(false, "RecentChapter", "Source = ? AND ParentUrl = ? AND Offline = ?",
                new String[]{request.getSource(), request.getUrl(), offline ? "1" : "0"}, "Date DESC", null);
    }

    /**
     * The recent entry of this chapter with this offline flag, as for queryRecentChapters.
     */
    public static d.b_2<Cursor> queryRecentChapter(RequestWrapper request, boolean offline) {
        // With duplicate rows, Date DESC plus the limit of "1" picks the newest one.
        return query(false, "RecentChapter", "Source = ? AND Url = ? AND Offline = ?",
                new String[]{request.getSource(), request.getUrl(), offline ? "1" : "0"}, "Date DESC", "1");
    }

    /**
     * The manga's download chapters; completedOnly keeps those flagged 200.
     */
    public static d.b_2<Cursor> queryDownloadChapters(RequestWrapper request, boolean completedOnly) {
        String selection = "Source = ? AND ParentUrl = ?";
        String[] args = new String[]{request.getSource(), request.getUrl()};
        // The argument array is rebuilt with a third element so it matches the three placeholders;
        // leaving the two-element array would make the query fail.
        if (completedOnly) {
            selection += " AND Flag = ?";
            args = new String[]{request.getSource(), request.getUrl(), "200"};
        }
        // Ordering by _id returns the chapters in the order their rows were inserted.
        return query(false, "DownloadChapter", selection, args, "_id ASC", null);
    }

    public static d.b_2<Cursor> queryDownloadChapter(RequestWrapper request) {
        // There is no ORDER BY, so if duplicate rows exist, which one comes back is arbitrary.
        return query(false, "DownloadChapter", "Source = ? AND Url = ?",
                new String[]{request.getSource(), request.getUrl()}, null, "1");
    }

    /**
     * The stored pages of the chapter (request url) in page order; ends in an error when there are none.
     */
    public static d.b_2<Cursor> queryDownloadPages(final RequestWrapper request) {
        return d.b_2.a(new d.b_2.b_3<Cursor>() {
            @Override
            public void a(f_2<? super Cursor> subscriber) {
                try {
                    // Queried directly rather than through query() so the row count can be checked
                    // before the cursor is handed over.
                    Cursor cursor = AppDatabaseHelper.getInstance().getReadableDatabase().query("DownloadPage", null,
                            "Source = ? AND ParentUrl = ?", new String[]{request.getSource(), request.getUrl()},
                            null, null, "_id ASC");
                    // The empty cursor never reaches the receiver, so it is closed here. For
                    // example, a chapter whose pages were removed by deleteDownloadPages ends in
                    // this IllegalStateException.
                    if (cursor.getCount() == 0) {
                        cursor.close();
                        subscriber.a(new IllegalStateException("No stored pages for " + request.getUrl()));
                        return;
                    }
                    subscriber.a(cursor);
                    subscriber.j_();
                } catch (Throwable e) {
                    subscriber.a(e);
                }
            }
        });
    }

    public static d.b_2<Cursor> queryFavouriteManga(RequestWrapper request) {
        return query(false, "FavouriteManga", "Source = ? AND Url = ?",
                new String[]{request.getSource(), request.getUrl()}, null, "1");
    }

    /**
     * The manga's row in the library database.
     */
    public static d.b_2<Cursor> queryManga(RequestWrapper request) {
        return query(true, "Manga", "Source = ? AND Url = ?",
                new String[]{request.getSource(), request.getUrl()}, null, "1");
    }

    /**
     * The download chapters still under the manga; includeUnfinished also counts those not flagged 200.
     */
    public static d.b_2<Cursor> queryRequest(RequestWrapper request, boolean includeUnfinished) {
        // The flag is inverted on the way through: includeUnfinished true passes completedOnly
        // false and returns every chapter, while false keeps only those flagged 200.
        return queryDownloadChapters(request, !includeUnfinished);
    }

    /**
     * Stores one page per url (named by its zero-padded position, flag 0) and emits them.
     */
    public static d.b_2<List<DownloadPage>> createDownloadPages(final DownloadChapter chapter, final List<String> urls) {
        return d.b_2.a(new d.b_2.b_3<List<DownloadPage>>() {
            @Override
            public void a(f_2<? super List<DownloadPage>> subscriber) {
                try {
                    List<DownloadPage> pages = new ArrayList<>(urls.size());
                    SQLiteDatabase db = AppDatabaseHelper.getInstance().getWritableDatabase();
                    // SQLiteOpenHelper hands back the same writable database, so each put below
                    // joins this transaction, and a failure midway leaves none of the pages
                    // stored.
                    db.beginTransaction();
                    try {
                        for (int i = 0; i < urls.size(); i++) {
                            DownloadPage page = new DownloadPage();
                            page.setSource(chapter.getSource());
                            page.setUrl(urls.get(i));
                            page.setParentUrl(chapter.getUrl());
                            page.setDirectory(chapter.getDirectory());
                            // Names are 1-based and padded to at least three digits: i = 0 gives
                            // "001" and i = 11 gives "012". The thousandth page gets the
                            // four-digit name "1000".
                            page.setName(String.format(Locale.US, "%03d", i + 1));
                            page.setFlag(0);
                            put(page);
                            pages.add(page);
                        }
                        // Reached only when every put succeeded; otherwise endTransaction rolls
                        // the whole batch back.
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                    // Passed on only after the commit, so a receiver never gets pages that were
                    // rolled back.
                    subscriber.a(pages);
                    subscriber.j_();
                } catch (Throwable e) {
                    subscriber.a(e);
                }
            }
        });
    }

    public static d.b_2<Integer> updateDownloadChapter(final long id, final ContentValues values) {
        // The value passed to subscriber.a is the number of rows changed, which is 0 when no row
        // has that id.
        return update("DownloadChapter", id, values);
    }

    public static d.b_2<Integer> updateDownloadPage(final long id, final ContentValues values) {
        return update("DownloadPage", id, values);
    }

    /**
     * Creates or refreshes the downloaded manga (request url), named from its library row, dated now.
     */
    public static d.b_2<Integer> updateDownloadManga(final RequestWrapper request) {
        return d.b_2.a(new d.b_2.b_3<Integer>() {
            @Override
            public void a(f_2<? super Integer> subscriber) {
                try {
                    String[] args = new String[]{request.getSource(), request.getUrl()};
                    SQLiteDatabase db = AppDatabaseHelper.getInstance().getWritableDatabase();
                    // toObject closes this cursor. A null result means the manga has no download
                    // row yet.
                    DownloadManga downloadManga = toObject(db.query("DownloadManga", null,
                            "Source = ? AND Url = ?", args, null, null, null, "1"), DownloadManga.class);
                    if (downloadManga == null) {
                        // The new object has no id, so put inserts it rather than updating an
                        // existing row.
                        downloadManga = new DownloadManga();
                        downloadManga.setSource(request.getSource());
                        downloadManga.setUrl(request.getUrl());
                    }

                    Manga manga = toObject(LibraryDatabaseHelper.getInstance().getReadableDatabase().query("Manga", null,
                            "Source = ? AND Url = ?", args, null, null, null, "1"), Manga.class);
                    // Without a library row, the name and thumbnail keep their stored values, or
                    // stay null for a new record.
                    if (manga != null) {
                        downloadManga.setName(manga.getName());
                        downloadManga.setThumbnailUrl(manga.getThumbnailUrl());
                    }
                    // The date is refreshed on every call, for an existing record as well as a new
                    // one.
                    downloadManga.setDate(System.currentTimeMillis());
                    put(downloadManga);

                    // Always 1, whether put inserted or updated the row.
                    subscriber.a(1);
                    subscriber.j_();
                } catch (Throwable e) {
                    subscriber.a(e);
                }
            }
        });
    }

    /**
     * Deletes the page rows of the chapter (request url) and emits their count.
     */
    public static d.b_2<Integer> deleteDownloadPages(final RequestWrapper request) {
        return d.b_2.a(new d.b_2.b_3<Integer>() {
            @Override
            public void a(f_2<? super Integer> subscriber) {
                try {
                    subscriber.a(AppDatabaseHelper.getInstance().getWritableDatabase().delete("DownloadPage",
                            "Source = ? AND ParentUrl = ?", new String[]{request.getSource(), request.getUrl()}));
                    subscriber.j_();
                } catch (Throwable e) {
                    subscriber.a(e);
                }
            }
        });
    }

    /**
     * True when no chapter waits (0, -100) or runs (100).
     */
    public static d.b_2<Boolean> isDownloadQueueEmpty() {
        // With emptyWhenNone true, 0 matching rows gives true and 3 matching rows gives false.
        return count("Flag IN (?, ?, ?)", new String[]{"0", "100", "-100"}, true);
    }

    /**
     * True when the chapter's row is flagged running, as fillQueue flags it before handing it out.
     */
    public static d.b_2<Boolean> isChapterQueued(DownloadChapter chapter) {
        // With emptyWhenNone false, the result is true as soon as at least one row matches.
        return count("Source = ? AND Url = ? AND Flag = ?",
                new String[]{chapter.getSource(), chapter.getUrl(), "100"}, false);
    }

    public static d.b_2<Cursor> getRunningChapters() {
        return query(false, "DownloadChapter", "Flag = ?", new String[]{"100"}, "_id ASC", null);
    }

    /**
     * The oldest chapters queued (0) or paused (-100), at most limit of them.
     */
    public static d.b_2<Cursor> getNotStartedChapters(int limit) {
        // The limit becomes SQL LIMIT text: 0 returns no rows, and in SQLite a negative limit
        // means no bound at all.
        return query(false, "DownloadChapter", "Flag IN (?, ?)", new String[]{"0", "-100"},
                "_id ASC", String.valueOf(limit));
    }

    /**
     * The chapters queued (0) or running (100): those a stop or restart pauses.
     */
    public static d.b_2<Cursor> getQueuedChapters() {
        return query(false, "DownloadChapter", "Flag IN (?, ?)", new String[]{"0", "100"}, "_id ASC", null);
    }

    /**
     * Inserts or updates (by its id) a model in the app database; returns its id.
     */
    public static long put(Object entity) {
        return CupboardFactory.cupboard().withDatabase(AppDatabaseHelper.getInstance().getWritableDatabase()).put(entity);
    }

    /**
     * Stores the favourite, replacing the row of the same manga.
     */
    public static long createFavouriteManga(FavouriteManga favourite) {
        // findId returns null when there is no row, so put inserts; otherwise put overwrites the
        // row it found. Saving the same manga twice therefore leaves one row.
        favourite.setId(findId("FavouriteManga", "Source = ? AND Url = ?",
                new String[]{favourite.getSource(), favourite.getUrl()}));
        return put(favourite);
    }

    public static int deleteFavouriteManga(FavouriteManga favourite) {
        // Matching is by Source and Url, not by _id, so every row for that manga is removed; the
        // count returned is the number of rows deleted.
        return delete("FavouriteManga", "Source = ? AND Url = ?", new String[]{favourite.getSource(), favourite.getUrl()});
    }

    /**
     * Stores the recent chapter, replacing the row of the same chapter and offline flag.
     */
    public static long createRecentChapter(RecentChapter recent) {
        // Offline is part of the key, so one chapter can have both an online and an offline recent
        // row.
        recent.setId(findId("RecentChapter", "Source = ? AND Url = ? AND Offline = ?",
                new String[]{recent.getSource(), recent.getUrl(), recent.isOffline() ? "1" : "0"}));
        return put(recent);
    }

    public static int deleteRecentChapter(RecentChapter recent) {
        return delete("RecentChapter", "Source = ? AND Url = ? AND Offline = ?",
                new String[]{recent.getSource(), recent.getUrl(), recent.isOffline() ? "1" : "0"});
    }

    public static int deleteDownloadManga(DownloadManga manga) {
        return delete("DownloadManga", "Source = ? AND Url = ?", new String[]{manga.getSource(), manga.getUrl()});
    }

    /**
     * Only the chapter row is removed; its DownloadPage rows go through deleteDownloadPages.
     */
    public static int deleteDownloadChapter(DownloadChapter chapter) {
        return delete("DownloadChapter", "Source = ? AND Url = ?", new String[]{chapter.getSource(), chapter.getUrl()});
    }

    /**
     * Every row of the cursor as a model; closes the cursor.
     */
    public static <T> List<T> toList(Cursor cursor, Class<T> type) {
        List<T> list = new ArrayList<>();
        // A null cursor gives an empty list instead of an exception.
        if (cursor != null) {
            try {
                // Rewinds to before the first row so every row is read, even if the caller already
                // moved the cursor.
                cursor.moveToPosition(-1);
                list.addAll(CupboardFactory.cupboard().withCursor(cursor).list(type));
            } finally {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * The first row of the cursor as a model, null when there is none; closes the cursor.
     */
    public static <T> T toObject(Cursor cursor, Class<T> type) {
        // Like toList, this accepts a null cursor; it returns null for one.
        if (cursor == null) {
            return null;
        }
        try {
            cursor.moveToPosition(-1);
            return CupboardFactory.cupboard().withCursor(cursor).get(type);
        } finally {
            cursor.close();
        }
    }

    /**
     * The library flag chooses the database. A null orderBy or limit leaves that clause out.
     */
    private static d.b_2<Cursor> query(final boolean library, final String table, final String selection,
                                       final String[] args, final String orderBy, final String limit) {
        return d.b_2.a(new d.b_2.b_3<Cursor>() {
            @Override
            public void a(f_2<? super Cursor> subscriber) {
                try {
                    SQLiteDatabase db = library
                            ? LibraryDatabaseHelper.getInstance().getReadableDatabase()
                            : AppDatabaseHelper.getInstance().getReadableDatabase();
                    // The cursor is not closed here, because the receiver owns it from this point.
                    subscriber.a(db.query(table, null, selection, args, null, null, orderBy, limit));
                    subscriber.j_();
                } catch (Throwable e) {
                    subscriber.a(e);
                }
            }
        });
    }

    /**
     * Always counts in DownloadChapter. emptyWhenNone decides whether zero rows means true (queue
     * empty) or false (nothing found).
     */
    private static d.b_2<Boolean> count(final String selection, final String[] args, final boolean emptyWhenNone) {
        return d.b_2.a(new d.b_2.b_3<Boolean>() {
            @Override
            public void a(f_2<? super Boolean> subscriber) {
                try {
                    long rows = DatabaseUtils.queryNumEntries(AppDatabaseHelper.getInstance().getReadableDatabase(),
                            "DownloadChapter", selection, args);
                    // Example: emptyWhenNone false with 2 rows gives false == false, so true.
                    subscriber.a(emptyWhenNone == (rows == 0));
                    subscriber.j_();
                } catch (Throwable e) {
                    subscriber.a(e);
                }
            }
        });
    }

    private static d.b_2<Integer> update(final String table, final long id, final ContentValues values) {
        return d.b_2.a(new d.b_2.b_3<Integer>() {
            @Override
            public void a(f_2<? super Integer> subscriber) {
                try {
                    // The id goes in as a string argument. The value passed to subscriber.a is the
                    // number of rows updated.
                    subscriber.a(AppDatabaseHelper.getInstance().getWritableDatabase().update(table, values,
                            "_id = ?", new String[]{String.valueOf(id)}));
                    subscriber.j_();
                } catch (Throwable e) {
                    subscriber.a(e);
                }
            }
        });
    }

    /**
     * Returns a boxed Long so that null can mean there is no row, which lets setId(null) make put
     * insert.
     */
    private static Long findId(String table, String selection, String[] args) {
        Cursor cursor = AppDatabaseHelper.getInstance().getReadableDatabase().query(table, new String[]{"_id"},
                selection, args, null, null, null, "1");
        try {
            // moveToFirst is false on an empty cursor, which gives null.
            return cursor.moveToFirst() ? cursor.getLong(0) : null;
        } finally {
            cursor.close();
        }
    }

    private static int delete(String table, String selection, String[] args) {
        // Runs right away on the caller's thread and returns the number of rows deleted.
        return AppDatabaseHelper.getInstance().getWritableDatabase().delete(table, selection, args);
    }
}
