package com.elranex.mangacoy;

import android.app.Application;

import com.elranex.mangacoy.models.databases.FavouriteManga;
import com.elranex.mangacoy.models.databases.RecentChapter;
import com.elranex.mangacoy.models.details.Chapter;
import com.elranex.mangacoy.models.details.Manga;
import com.elranex.mangacoy.models.downloads.DownloadChapter;
import com.elranex.mangacoy.models.downloads.DownloadManga;
import com.elranex.mangacoy.models.downloads.DownloadPage;

public class MangaCoyApplication extends Application {

    private static MangaCoyApplication instance;

    // Cupboard's shared instance is static and outlives this object, so the classes are registered once per process.
    private static boolean registered;

    public static MangaCoyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerEntities();
    }

    private static synchronized void registerEntities() {
        if (!registered) {
            b.a.a.c_2 cupboard = b.a.a.e.b();
            cupboard.a(Manga.class);
            cupboard.a(Chapter.class);
            cupboard.a(RecentChapter.class);
            cupboard.a(FavouriteManga.class);
            cupboard.a(DownloadManga.class);
            cupboard.a(DownloadChapter.class);
            cupboard.a(DownloadPage.class);
            registered = true;
        }
    }
}
