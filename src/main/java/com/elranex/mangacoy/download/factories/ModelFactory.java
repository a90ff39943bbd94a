/*
 * Interface with a single create method, plus constant factories for five model types, so generic
 * code can get a fresh empty model of a chosen type without using reflection. Every create call on
 * these constants builds a new object with the no-argument constructor, so no instance is ever
 * shared between callers.
 */
package com.elranex.mangacoy.download.factories;

import com.elranex.mangacoy.models.databases.FavouriteManga;
import com.elranex.mangacoy.models.databases.RecentChapter;
import com.elranex.mangacoy.models.details.Chapter;
import com.elranex.mangacoy.models.details.Manga;
import com.elranex.mangacoy.models.downloads.DownloadChapter;

public interface ModelFactory<T> {

    ModelFactory<RecentChapter> RECENT_CHAPTER = new ModelFactory<RecentChapter>() {
        @Override
        public RecentChapter create() {
            return new RecentChapter();
        }
    };

    ModelFactory<FavouriteManga> FAVOURITE_MANGA = new ModelFactory<FavouriteManga>() {
        @Override
        public FavouriteManga create() {
            return new FavouriteManga();
        }
    };

    ModelFactory<DownloadChapter> DOWNLOAD_CHAPTER = new ModelFactory<DownloadChapter>() {
        @Override
        public DownloadChapter create() {
            return new DownloadChapter();
        }
    };

    ModelFactory<Manga> MANGA = new ModelFactory<Manga>() {
        @Override
        public Manga create() {
            return new Manga();
        }
    };

    ModelFactory<Chapter> CHAPTER = new ModelFactory<Chapter>() {
        @Override
        public Chapter create() {
            return new Chapter();
        }
    };

    /**
     * Called each time a blank model is needed; the constants above never return null or reuse an
     * earlier object.
     */
    T create();
}
