/*
 * Android application object that stores itself in a static field when it is created and registers
 * the seven model classes with Cupboard's shared instance, so later reads and writes of both
 * databases can map rows to these models. getInstance returns null until onCreate has run.
 */
package com.elranex.mangacoy;

import android.app.Application;

import com.elranex.mangacoy.models.databases.FavouriteManga;
import com.elranex.mangacoy.models.databases.RecentChapter;
import com.elranex.mangacoy.models.details.Chapter;
import com.elranex.mangacoy.models.details.Manga;
import com.elranex.mangacoy.models.downloads.DownloadChapter;
import com.elranex.mangacoy.models.downloads.DownloadManga;
import com.elranex.mangacoy.models.downloads.DownloadPage;

import nl.qbusict.cupboard.Cupboard;
import nl.qbusict.cupboard.CupboardFactory;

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

    /**
     * The lock and the flag together make repeated or concurrent calls register each class only
     * once. Registration has to come before any Cupboard put or cursor conversion of these types.
     */
    private static synchronized void registerEntities() {
        if (!registered) {
            Cupboard cupboard = CupboardFactory.cupboard();
            cupboard.register(Manga.class);
            cupboard.register(Chapter.class);
            cupboard.register(RecentChapter.class);
            cupboard.register(FavouriteManga.class);
            cupboard.register(DownloadManga.class);
            cupboard.register(DownloadChapter.class);
            cupboard.register(DownloadPage.class);
            registered = true;
        }
    }
}
