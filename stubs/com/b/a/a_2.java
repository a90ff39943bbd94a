// Stand-in for com.jakewharton.disklrucache.DiskLruCache (2.0.2), with its Snapshot (c_2) and Editor (a_3).
package com.b.a;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class a_2 {
    private final DiskLruCache cache;

    private a_2(DiskLruCache cache) {
        this.cache = cache;
    }

    public static a_2 a(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        return new a_2(DiskLruCache.open(directory, appVersion, valueCount, maxSize));
    }

    public c_2 a(String key) throws IOException {
        DiskLruCache.Snapshot snapshot = cache.get(key);
        return snapshot == null ? null : new c_2(snapshot);
    }

    public a_3 b(String key) throws IOException {
        DiskLruCache.Editor editor = cache.edit(key);
        return editor == null ? null : new a_3(editor);
    }

    public void e() throws IOException {
        cache.flush();
    }

    public File a() {
        return cache.getDirectory();
    }

    public static class c_2 {
        private final DiskLruCache.Snapshot snapshot;

        c_2(DiskLruCache.Snapshot snapshot) {
            this.snapshot = snapshot;
        }

        public String b(int index) throws IOException {
            return snapshot.getString(index);
        }

        public void close() {
            snapshot.close();
        }
    }

    public static class a_3 {
        private final DiskLruCache.Editor editor;

        a_3(DiskLruCache.Editor editor) {
            this.editor = editor;
        }

        public OutputStream c(int index) throws IOException {
            return editor.newOutputStream(index);
        }

        public void a() throws IOException {
            editor.commit();
        }

        public void b() throws IOException {
            editor.abort();
        }
    }
}
