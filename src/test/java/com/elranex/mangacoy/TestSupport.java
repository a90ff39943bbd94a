/*
 * Test helpers shared by the test classes. startSite starts a MockWebServer with the given
 * dispatcher and points the JVM proxy properties at it; stopSite must follow, because those
 * properties stay set for the whole JVM. await runs main looper tasks while polling a condition.
 * resetSingletons clears the static instances of the database helpers, the chapter cache and the
 * http service, so each test builds its own.
 */
package com.elranex.mangacoy;

import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;

import com.elranex.mangacoy.download.databases.AppDatabaseHelper;
import com.elranex.mangacoy.download.databases.LibraryDatabaseHelper;
import com.elranex.mangacoy.download.services.ChapterCache;
import com.elranex.mangacoy.download.services.HttpService;
import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import org.junit.Assert;
import org.robolectric.Shadows;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Shared test plumbing: the site served from this machine, waiting on the main looper, and fresh singletons.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Serves every http request of the app from a MockWebServer on this machine, through the JVM's proxy setting.
     */
    public static MockWebServer startSite(Dispatcher dispatcher) throws IOException {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(dispatcher);
        server.start();
        // Host and port are the ones MockWebServer.start picked, so the port can differ from run
        // to run.
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        return server;
    }

    public static void stopSite(MockWebServer server) throws IOException {
        // The properties are cleared first, so they are removed even when server is null after a
        // failed start.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (server != null) {
            server.shutdown();
        }
    }

    /**
     * Runs the main looper's tasks until the condition holds; fails after 20 seconds.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Each round idles the main looper and then checks; the 20000 ms deadline is tested only
        // after a failed check.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                Assert.fail("condition not met within 20 s");
            }
            // The sleep lets background threads move forward between rounds.
            Thread.sleep(20);
        }
    }

    /**
     * The app's singletons outlive a Robolectric test; each test starts with new ones.
     */
    public static void resetSingletons() throws Exception {
        Class<?>[] holders = {AppDatabaseHelper.class, LibraryDatabaseHelper.class, ChapterCache.class, HttpService.class};
        for (Class<?> holder : holders) {
            // Each class must keep a static field named instance, or getDeclaredField throws and
            // the test fails in setup.
            Field field = holder.getDeclaredField("instance");
            field.setAccessible(true);
            Object instance = field.get(null);
            // Database helpers are closed before they are dropped, so their open connection does
            // not carry into the next test.
            if (instance instanceof SQLiteOpenHelper) {
                ((SQLiteOpenHelper) instance).close();
            }
            field.set(null, null);
        }
    }
}
