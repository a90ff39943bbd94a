/*
 * Gathers manga lookups, page-list building, chapter downloads, image preloading and cache
 * clearing behind static methods. Metadata calls go to MangaSourceRegistry, which is picked
 * through the RequestWrapper's source. downloadChapter chains database reads and writes with
 * HttpService fetches: it loads or creates the chapter's page rows, stores their count, downloads
 * each page not yet flagged 200, and updates the page and chapter rows as each file is saved. A
 * ChaptersChangedEvent is posted to EventBus after each of these writes. The Glide image cache and
 * ChapterCache are used both to preload images and when clearing storage.
 */
package com.elranex.mangacoy.download.services;

import android.content.ContentValues;
import android.database.Cursor;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.elranex.mangacoy.MangaCoyApplication;
import com.elranex.mangacoy.download.events.ChaptersChangedEvent;
import com.elranex.mangacoy.core.registry.MangaSourceRegistry;
import com.elranex.mangacoy.sources.UpdatePageMarker;
import com.elranex.mangacoy.models.details.Chapter;
import com.elranex.mangacoy.models.details.Manga;
import com.elranex.mangacoy.models.downloads.DownloadChapter;
import com.elranex.mangacoy.models.downloads.DownloadPage;
import com.elranex.mangacoy.utils.FileSaver;
import com.elranex.mangacoy.wrappers.RequestWrapper;
import com.squareup.okhttp.Response;

import d.d.o;
import d.f_2;
import d.i.g;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class MangaService {

    /**
     * Throws even when reached through reflection, so the class is only ever used through its
     * static methods.
     */
    private MangaService() {
        throw new AssertionError();
    }

    /**
     * This and the next four methods pass straight through to the registry's shared instance and
     * add no caching or filtering of their own.
     */
    public static d.b_2<String> getNames() {
        return MangaSourceRegistry.getInstance().getNames();
    }

    public static d.b_2<String> getUrls() {
        return MangaSourceRegistry.getInstance().getUrls();
    }

    public static d.b_2<String> getIds() {
        return MangaSourceRegistry.getInstance().getIds();
    }

    public static d.b_2<List<String>> getCategories() {
        return MangaSourceRegistry.getInstance().getCategories();
    }

    public static d.b_2<UpdatePageMarker> checkForUpdate(UpdatePageMarker updatePageMarker) {
        return MangaSourceRegistry.getInstance().checkForUpdate(updatePageMarker);
    }

    /**
     * The source id in the wrapper picks the handler, so the same URL under another source is
     * handled by that other source.
     */
    public static d.b_2<Manga> fetchMangaDetails(final RequestWrapper requestWrapper) {
        return MangaSourceRegistry.forSource(requestWrapper.getSource()).getMangaDetails(requestWrapper);
    }

    public static d.b_2<List<Chapter>> fetchChapters(final RequestWrapper requestWrapper) {
        return MangaSourceRegistry.forSource(requestWrapper.getSource()).getChapters(requestWrapper);
    }

    /**
     * Tries the page URLs held in ChapterCache for the request's URL first. The handler that
     * receives a Throwable asks the request's source for the pages instead.
     */
    public static d.b_2<String> fetchPageUrls(final RequestWrapper request) {
        return listPageUrls(request.getUrl())
                .q()
                .o(new o<Throwable, d.b_2<? extends String>>() {
                    @Override
                    public d.b_2<? extends String> a(Throwable throwable) {
                        // The Throwable itself is ignored, so the reason the cache lookup failed
                        // is not passed on.
                        return MangaSourceRegistry.forSource(request.getSource()).downloadPages(request);
                    }
                });
    }

    /**
     * The resulting stream yields one File per page saved in this run. Chapter Flag is set to -200
     * only from the error handler while finished is false. It is set to 200 only from the final
     * callback, once the stored CurrentPage equals TotalPages.
     */
    public static d.b_2<File> downloadChapter(final DownloadChapter download) {
        // The same source and URL pair is the key both for the stored page rows and for the
        // chapter row that is re-read at the end.
        final RequestWrapper request = new RequestWrapper(download.getSource(), download.getUrl());
        // Each download gets its own OkHttpClient through newInstance rather than sharing the
        // singleton.
        final HttpService http = HttpService.newInstance();
        // Set by the callback at 262 and read by the Throwable handler, so a Throwable seen after
        // it is set leaves the chapter Flag untouched.
        final AtomicBoolean finished = new AtomicBoolean(false);
        return DatabaseQueries.queryDownloadPages(request)
                .j(new o<Cursor, d.b_2<List<DownloadPage>>>() {
                    @Override
                    public d.b_2<List<DownloadPage>> a(Cursor cursor) {
                        // If the cursor gives no rows, the list is empty: TotalPages is then
                        // written as 0, so the completion check at 287 never marks the chapter
                        // done.
                        return d.b_2.b(
                                DatabaseQueries.toList(cursor, DownloadPage.class)
                        );
                    }
                })
                .o(new o<Throwable, d.b_2<? extends List<DownloadPage>>>() {
                    @Override
                    public d.b_2<? extends List<DownloadPage>> a(Throwable throwable) {
                        // Rebuilds the page rows when loading the stored ones failed. The page
                        // URLs arrive as one List<String> and are turned into rows for this
                        // download by createDownloadPages.
                        return fetchPageUrls(request)
                                .d(g.e())
                                .E()
                                .j(new o<List<String>, d.b_2<List<DownloadPage>>>() {
                                    @Override
                                    public d.b_2<List<DownloadPage>> a(List<String> strings) {
                                        return DatabaseQueries.createDownloadPages(download, strings);
                                    }
                                });
                    }
                })
                .c(new d.d.c_2<List<DownloadPage>>() {
                    @Override
                    public void a(List<DownloadPage> downloadPages) {
                        // TotalPages is the row count, whether the rows were stored or freshly
                        // created; for example, 24 rows store 24.
                        ContentValues values = new ContentValues(1);
                        values.put("TotalPages", downloadPages.size());
                        DatabaseQueries.updateDownloadChapter(download.getId(), values)
                                .D().f();
                        EventBus.getDefault().post(new ChaptersChangedEvent());
                    }
                })
                .j(new o<List<DownloadPage>, d.b_2<File>>() {
                    @Override
                    public d.b_2<File> a(final List<DownloadPage> downloadPages) {
                        // Starts at the number of pages already flagged 200 by earlier runs. With
                        // 24 pages of which 10 are flagged, it starts at 10, and the 14 saves that
                        // follow bring it to 24, matching TotalPages.
                        final AtomicInteger savedPages = new AtomicInteger();
                        for (DownloadPage downloadPage : downloadPages) {
                            if (downloadPage.getFlag() == 200) {
                                savedPages.incrementAndGet();
                            }
                        }
                        return d.b_2.a(downloadPages.toArray(new DownloadPage[downloadPages.size()]))
                                // skip pages already flagged as saved
                                .h(new o<DownloadPage, Boolean>() {
                                    @Override
                                    public Boolean a(DownloadPage downloadPage) {
                                        return downloadPage.getFlag() != 200;
                                    }
                                })
                                .j(new o<DownloadPage, d.b_2<File>>() {
                                    @Override
                                    public d.b_2<File> a(final DownloadPage page) {
                                        return http.fetch(page.getUrl())
                                                .j(new o<Response, d.b_2<File>>() {
                                                    @Override
                                                    public d.b_2<File> a(Response response) {
                                                        // The file name is the page name plus the
                                                        // Content-Type subtype; a page named 003 served as
                                                        // image/jpeg becomes 003.jpeg. A body with no
                                                        // Content-Type makes contentType() return null, so
                                                        // subtype() throws here, outside the try.
                                                        String directory = page.getDirectory();
                                                        String name = page.getName();
                                                        String extension = response.body().contentType().subtype();
                                                        try {
                                                            return saveFile(response.body().byteStream(), directory, name + "." + extension);
                                                        } catch (IOException e) {
                                                            // The overriding method declares no checked
                                                            // exceptions, so the IOException from byteStream()
                                                            // is rethrown unchecked.
                                                            throw new RuntimeException(e);
                                                        }
                                                    }
                                                })
                                                .a(new d.d.b_2() {
                                                    @Override
                                                    public void a() {
                                                        // The page row is flagged 200 first, so a later run
                                                        // both filters this page out at 222 and counts it in
                                                        // savedPages' starting value.
                                                        ContentValues pageValues = new ContentValues(1);
                                                        pageValues.put("Flag", 200);
                                                        DatabaseQueries.updateDownloadPage(page.getId(), pageValues)
                                                                .D().f();
                                                        ContentValues chapterValues = new ContentValues(1);
                                                        // CurrentPage counts the saved pages, those of
                                                        // earlier runs included, whatever their order.
                                                        chapterValues.put("CurrentPage", savedPages.incrementAndGet());
                                                        DatabaseQueries.updateDownloadChapter(download.getId(), chapterValues)
                                                                .D().f();
                                                        EventBus.getDefault().post(new ChaptersChangedEvent());
                                                    }
                                                });
                                    }
                                });
                    }
                })
                .d(new d.d.b_2() {
                    @Override
                    public void a() {
                        // Marks that the chain got this far, so the error handler below stops
                        // writing the -200 Flag.
                        finished.set(true);
                    }
                })
                .b(new d.d.c_2<Throwable>() {
                    @Override
                    public void a(Throwable e) {
                        // Only while finished is still false does a Throwable set the chapter Flag
                        // to -200.
                        if (!finished.get()) {
                            ContentValues values = new ContentValues(1);
                            values.put("Flag", -200);
                            DatabaseQueries.updateDownloadChapter(download.getId(), values)
                                    .D().f();
                            EventBus.getDefault().post(new ChaptersChangedEvent());
                        }
                    }
                })
                .a(new d.d.b_2() {
                    @Override
                    public void a() {
                        // Re-reads the chapter row, so the comparison below uses the stored
                        // CurrentPage and TotalPages rather than the local counter.
                        Cursor cursor = DatabaseQueries.queryDownloadChapter(request)
                                .D().f();
                        if (cursor != null) {
                            DownloadChapter chapter = DatabaseQueries.toObject(cursor, DownloadChapter.class);
                            // Rows with zero saved pages or zero total pages are left unchanged;
                            // TotalPages 0 can never count as complete.
                            if (chapter != null && chapter.getCurrentPage() != 0 && chapter.getTotalPages() != 0) {
                                // every page has been saved
                                if (chapter.getCurrentPage() == chapter.getTotalPages()) {
                                    // Once the chapter is complete, its page rows are deleted, its
                                    // Flag is set to 200, and the parent manga row, found through
                                    // the parent URL, is updated.
                                    DatabaseQueries.deleteDownloadPages(request).D().f();
                                    ContentValues values = new ContentValues(1);
                                    values.put("Flag", 200);
                                    DatabaseQueries.updateDownloadChapter(download.getId(), values)
                                            .D().f();
                                    DatabaseQueries.updateDownloadManga(new RequestWrapper(download.getSource(), download.getParentUrl()))
                                            .D().f();
                                }
                            }
                        }
                        // Posted whether or not the chapter turned out complete, and also when no
                        // chapter row was found.
                        EventBus.getDefault().post(new ChaptersChangedEvent());
                    }
                });
    }

    /**
     * Loads each URL through Glide at original size (Integer.MIN_VALUE), bypasses the memory cache
     * and keeps the source data on disk. Each get blocks for up to 30 seconds. The first URL that
     * fails or times out stops the loop, and the rest are not requested.
     */
    public static d.b_2<GlideDrawable> loadImages(final List<String> urls) {
        return d.b_2.a(new d.b_2.b_3<GlideDrawable>() {
            @Override
            public void a(f_2<? super GlideDrawable> subscriber) {
                try {
                    for (String url : urls) {
                        // A URL is requested only while subscriber.c() returns false, so the
                        // remaining URLs are skipped once it turns true.
                        if (!subscriber.c()) {
                            subscriber.a(Glide.with(MangaCoyApplication.getInstance())
                                    .load(url)
                                    .skipMemoryCache(true)
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .into(Integer.MIN_VALUE, Integer.MIN_VALUE)
                                    .get(30, TimeUnit.SECONDS));
                        }
                    }
                    subscriber.j_();
                } catch (Throwable e) {
                    subscriber.a(e);
                }
            }
        }).d(g.c());
    }

    /**
     * Deletes the top-level entries of the Glide photo cache directory and of ChapterCache's
     * directory. It reports true only if both are directories and every delete succeeds; a
     * non-empty subdirectory fails to delete and yields false. The second directory is still
     * cleared when the first fails.
     */
    public static d.b_2<Boolean> clearCache() {
        return d.b_2.a(new d.b_2.b_3<Boolean>() {
            @Override
            public void a(f_2<? super Boolean> subscriber) {
                try {
                    boolean cleanGlide = true;

                    File glide = Glide.getPhotoCacheDir(MangaCoyApplication.getInstance());
                    if (glide.isDirectory()) {
                        // listFiles returns null if the directory cannot be read; the loop then
                        // throws, and the Throwable is reported instead of a Boolean.
                        File[] files = glide.listFiles();
                        for (File f : files) {
                            if (!f.delete()) {
                                cleanGlide = false;
                            }
                        }
                    } else {
                        cleanGlide = false;
                    }

                    boolean cleanChapter = true;

                    File chapter = ChapterCache.getInstance().getDirectory();
                    if (chapter.isDirectory()) {
                        File[] files = chapter.listFiles();
                        for (File f : files) {
                            if (!f.delete()) {
                                cleanChapter = false;
                            }
                        }
                    } else {
                        cleanChapter = false;
                    }

                    subscriber.a(cleanGlide && cleanChapter);
                    subscriber.j_();
                } catch (Throwable e) {
                    subscriber.a(e);
                }
            }
        });
    }

    /**
     * Reads the page URLs cached for the chapter url. A Throwable from getPageUrls is what sends
     * fetchPageUrls to the source fallback.
     */
    private static d.b_2<String> listPageUrls(final String url) {
        return d.b_2.a(new d.b_2.b_3<String>() {
            @Override
            public void a(f_2<? super String> subscriber) {
                try {
                    for (String pageUrl : ChapterCache.getInstance().getPageUrls(url)) {
                        if (!subscriber.c()) {
                            subscriber.a(pageUrl);
                        }
                    }
                    subscriber.j_();
                } catch (Throwable e) {
                    subscriber.a(e);
                }
            }
        });
    }

    /**
     * The stream is consumed by FileSaver.save only if subscriber.c() is false; j_ is called
     * either way, so a skipped save completes without emitting a File.
     */
    private static d.b_2<File> saveFile(final InputStream inputStream, final String directory, final String fileName) {
        return d.b_2.a(new d.b_2.b_3<File>() {
            @Override
            public void a(f_2<? super File> subscriber) {
                try {
                    if (!subscriber.c()) {
                        subscriber.a(FileSaver.save(inputStream, directory, fileName));
                    }
                    subscriber.j_();
                } catch (Throwable e) {
                    subscriber.a(e);
                }
            }
        });
    }

}
