package com.elranex.mangacoy.download.services;

import com.elranex.mangacoy.MangaCoyApplication;
import com.elranex.mangacoy.utils.FileSaver;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

/**
 * Process-wide disk cache of each chapter's page URL list, capped at 10 MB in the app cache
 * directory.
 */
public class ChapterCache {
    private static final String CACHE_NAME = "chapter_disk_cache";
    private static final int APP_VERSION = 1;
    private static final int VALUE_COUNT = 1;
    private static final long MAX_SIZE = 10 * 1024 * 1024;    // 10 MB cache size limit

    private static ChapterCache instance;

    private DiskLruCache diskCache;

    private ChapterCache() {
        try {
            // If opening fails, the exception is swallowed and diskCache stays null until
            // getInstance opens it again.
            diskCache = DiskLruCache.open(
                    new File(MangaCoyApplication.getInstance().getCacheDir(), CACHE_NAME),
                    APP_VERSION,
                    VALUE_COUNT,
                    MAX_SIZE);
        } catch (IOException e) {
            // noop
        }
    }

    /**
     * Lazily created on the first call, and again while the disk cache could not be opened.
     */
    public static synchronized ChapterCache getInstance() {
        if (instance == null || instance.diskCache == null) {
            instance = new ChapterCache();
        }

        return instance;
    }

    /**
     * Gets the page urls of the chapter
     *
     * @param key the DownloadChapter url
     * @return String[] array of page urls of the chapter
     * @throws IOException
     */
    public synchronized String[] getPageUrls(String key) throws IOException {
        DiskLruCache.Snapshot snapshot = null;
        String[] urls;
        try {
            // Keys pass through FileSaver.toFileName here and in savePageUrls, so both methods
            // must keep the same transform.
            String cacheKey = FileSaver.toFileName(key);
            snapshot = diskCache.get(cacheKey);

            String urlString = snapshot.getString(0);
            urls = urlString.split(",");
        } finally {
            if (snapshot != null) {
                snapshot.close();
            }
        }

        return urls;
    }

    /**
     * Saves the page urls of the chapter
     *
     * @param key the DownloadChapter url
     * @param pageUrls the page urls of the chapter
     */
    public synchronized void savePageUrls(String key, List<String> pageUrls) {
        // URLs are joined with commas, for example [a, b, c] becomes "a,b,c". getPageUrls splits
        // on commas, so a URL must not contain one.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < pageUrls.size(); i++) {
            if (i == 0) {
                builder.append(pageUrls.get(i));
            } else {
                builder.append(",");
                builder.append(pageUrls.get(i));
            }
        }

        String pageUrl = builder.toString();
        OutputStream outputStream = null;
        DiskLruCache.Editor editor = null;

        try {
            String cacheKey = FileSaver.toFileName(key);
            editor = diskCache.edit(cacheKey);
            // With a null editor, the method returns and nothing is written.
            if (editor == null) {
                return;
            }

            outputStream = new BufferedOutputStream(editor.newOutputStream(0));
            outputStream.write(pageUrl.getBytes());
            outputStream.flush();

            diskCache.flush();
            editor.commit();
        } catch (IOException e) {
            try {
                if (editor != null) {
                    editor.abort();
                }
            } catch (IOException ex) {
                // noop
            }
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    // noop
                }
            }
        }
    }

    public synchronized File getDirectory() {
        return diskCache.getDirectory();
    }
}
