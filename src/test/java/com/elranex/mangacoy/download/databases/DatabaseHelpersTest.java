/*
 * Covers the two database helpers against Robolectric's file system. The library database is
 * copied in when its file is missing and replaced when a file of another version is there; either
 * way it ends at version 8 with a single Manga table that stores and returns a manga. The app
 * database holds six tables.
 */
package com.elranex.mangacoy.download.databases;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elranex.mangacoy.MangaCoyApplication;
import com.elranex.mangacoy.TestSupport;
import com.elranex.mangacoy.download.services.DatabaseQueries;
import com.elranex.mangacoy.models.details.Manga;
import com.elranex.mangacoy.wrappers.RequestWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import nl.qbusict.cupboard.CupboardFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelpersTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    private static File library() {
        // The file the library helper uses, found through the app's database path.
        return MangaCoyApplication.getInstance().getDatabasePath("MangaCoyLibrary.db");
    }

    private static List<String> tables(SQLiteDatabase db) {
        // Names of the tables, sorted, leaving out the two tables that Android and SQLite add
        // themselves.
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND name NOT IN (?, ?) ORDER BY name",
                new String[]{"table", "android_metadata", "sqlite_sequence"});
        String[] names = new String[cursor.getCount()];
        while (cursor.moveToNext()) {
            // The cursor position fills the array in order, so the names keep the ORDER BY order.
            names[cursor.getPosition()] = cursor.getString(0);
        }
        cursor.close();
        return Arrays.asList(names);
    }

    @Test
    public void copiesLibraryFromAssetWhenMissingAndStoresMangas() {
        // Resetting the singletons makes getInstance run its setup again, and the file is absent
        // before that first call.
        assertFalse(library().exists());
        LibraryDatabaseHelper.getInstance();
        assertTrue(library().exists());
        SQLiteDatabase db = LibraryDatabaseHelper.getInstance().getWritableDatabase();
        assertEquals(8, db.getVersion());
        assertEquals(Arrays.asList("Manga"), tables(db));

        Manga manga = new Manga();
        manga.setSource("Pecinta (INA)");
        manga.setUrl("http://www.pecintakomik.com/manga/a");
        manga.setName("A");
        manga.setCompleted(true);
        manga.setRank(3);
        CupboardFactory.cupboard().withDatabase(db).put(manga);
        // Read back by source and url through DatabaseQueries, which has to find the row Cupboard
        // wrote into the same database.
        Manga stored = DatabaseQueries.toObject(DatabaseQueries.queryManga(new RequestWrapper(manga.getSource(), manga.getUrl())).D().f(), Manga.class);
        assertEquals("A", stored.getName());
        assertEquals(3, stored.getRank());
    }

    @Test
    public void replacesLibraryOfAnotherVersion() {
        File file = library();
        file.getParentFile().mkdirs();
        // A version 7 file with a table named Old is put where the library file goes, before the
        // helper is created.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE Old (_id INTEGER PRIMARY KEY)");
        old.setVersion(7);
        old.close();

        LibraryDatabaseHelper.getInstance();
        // Opened read-only outside the helper to look at what is now on disk.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(8, db.getVersion());
        // Only Manga remains at version 8, so nothing of the older file survived.
        assertEquals(Arrays.asList("Manga"), tables(db));
        db.close();
    }

    @Test
    public void appDatabaseHoldsItsSixTables() {
        assertEquals(Arrays.asList("Chapter", "DownloadChapter", "DownloadManga", "DownloadPage", "FavouriteManga", "RecentChapter"),
                tables(AppDatabaseHelper.getInstance().getReadableDatabase()));
    }
}
