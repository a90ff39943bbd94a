/*
 * Opens the app's own SQLite file, MangaCoyApplication.db at version 1, through one shared helper.
 * Its tables come from six model classes registered with Cupboard, and both table creation and
 * upgrades go through createSchema, so the registered classes are the whole schema.
 */
package com.elranex.mangacoy.download.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elranex.mangacoy.MangaCoyApplication;
import com.elranex.mangacoy.models.databases.FavouriteManga;
import com.elranex.mangacoy.models.databases.RecentChapter;
import com.elranex.mangacoy.models.details.Chapter;
import com.elranex.mangacoy.models.downloads.DownloadChapter;
import com.elranex.mangacoy.models.downloads.DownloadManga;
import com.elranex.mangacoy.models.downloads.DownloadPage;

import nl.qbusict.cupboard.Cupboard;
import nl.qbusict.cupboard.CupboardBuilder;

public class AppDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Set lazily by getInstance and kept for the life of the process.
     */
    private static AppDatabaseHelper instance;

    public AppDatabaseHelper(Context context) {
        super(context, "MangaCoyApplication.db", null, 1);
    }

    /**
     * Synchronized so that two threads calling this first cannot each build their own helper.
     */
    public synchronized static AppDatabaseHelper getInstance() {
        if (instance == null) {
            instance = new AppDatabaseHelper(MangaCoyApplication.getInstance());
        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createSchema().withDatabase(db).createTables();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs when the version passed to super is raised; Cupboard then works from the same
        // registered classes.
        createSchema().withDatabase(db).upgradeTables();
    }


    private Cupboard createSchema() {
        // A fresh Cupboard is built on each call, and a model class left out here gets no table.
        Cupboard schema = new CupboardBuilder().build();
        schema.register(Chapter.class);
        schema.register(FavouriteManga.class);
        schema.register(RecentChapter.class);

        schema.register(DownloadManga.class);
        schema.register(DownloadChapter.class);
        schema.register(DownloadPage.class);

        return schema;
    }

}
