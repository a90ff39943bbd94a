package com.elranex.mangacoy.download.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import b.a.a.c_2;
import b.a.a.d_2;
import com.elranex.mangacoy.MangaCoyApplication;
import com.elranex.mangacoy.models.databases.FavouriteManga;
import com.elranex.mangacoy.models.databases.RecentChapter;
import com.elranex.mangacoy.models.details.Chapter;
import com.elranex.mangacoy.models.downloads.DownloadChapter;
import com.elranex.mangacoy.models.downloads.DownloadManga;
import com.elranex.mangacoy.models.downloads.DownloadPage;

/**
 * Helper for the app's own database file, which is separate from the library database.
 */
public class AppDatabaseHelper extends SQLiteOpenHelper {

    private static AppDatabaseHelper instance;

    public AppDatabaseHelper(Context context) {
        // Version 1. Raising it makes SQLiteOpenHelper call onUpgrade on existing installs.
        super(context, "MangaCoyApplication.db", null, 1);
    }

    /**
     * Synchronized so that threads calling at the same time still share one instance. It is built
     * from the application context.
     */
    public synchronized static AppDatabaseHelper getInstance() {
        if (instance == null) {
            instance = new AppDatabaseHelper(MangaCoyApplication.getInstance());
        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createSchema().a(db).a();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        createSchema().a(db).b();
    }


    /**
     * onCreate and onUpgrade both build from this one list, so they always cover the same six
     * model classes.
     */
    private c_2 createSchema() {
        c_2 schema = new d_2().b();
        schema.a(Chapter.class);
        schema.a(FavouriteManga.class);
        schema.a(RecentChapter.class);

        schema.a(DownloadManga.class);
        schema.a(DownloadChapter.class);
        schema.a(DownloadPage.class);

        return schema;
    }

}
