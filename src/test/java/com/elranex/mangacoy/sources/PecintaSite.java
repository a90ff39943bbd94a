/*
 * Serves a fake site for MockWebServer. Each request path is logged, may be held on a latch or cut
 * off, and is then answered by its shape. A .png path gets the fixed image; any other path gets a
 * directory, an updates page, a manga page, a chapter page or an image page, chosen by how many
 * parts the path splits into. Tests set hold and fail before or during a run, and release is a
 * one-shot latch, so once it is counted down no later request waits. Static helpers open the
 * library and app databases through Cupboard, and count() checks the log for waits.
 */
package com.elranex.mangacoy.sources;

import com.elranex.mangacoy.download.databases.AppDatabaseHelper;
import com.elranex.mangacoy.download.databases.LibraryDatabaseHelper;
import com.elranex.mangacoy.models.details.Manga;
import com.squareup.okhttp.mockwebserver.Dispatcher;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.RecordedRequest;
import com.squareup.okhttp.mockwebserver.SocketPolicy;

import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import nl.qbusict.cupboard.CupboardFactory;
import nl.qbusict.cupboard.DatabaseCompartment;
import okio.Buffer;

/**
 * The site's pages in the shape PecintaSource reads: a directory, an update page, manga "one" with
 * chapters 1 and 2, and two pages of one small PNG per chapter.
 */
public class PecintaSite extends Dispatcher {
    /**
     * dispatch strips SITE.length() characters from every non-image path. Requests are therefore
     * expected to carry the full site URL as their path.
     */
    public static final String SITE = "http://www.pecintakomik.com";
    public static final String MANGA = SITE + "/manga/one";
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    /**
     * Copy-on-write because dispatch adds from server threads while tests read the list.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    public final CountDownLatch release = new CountDownLatch(1);
    /** Requests whose URL contains hold wait for release; those containing fail are cut off. */
    public volatile String hold, fail;

    @Override
    public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
        String url = request.getPath();
        requests.add(url);
        if (hold != null && url.contains(hold)) {
            // Waits at most 20 seconds, so even without a release the request goes on.
            release.await(20, TimeUnit.SECONDS);
        }
        if (fail != null && url.contains(fail)) {
            // Dropping the connection at start makes the client see a failed request rather than
            // an error response.
            return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START);
        }
        if (url.endsWith(".png")) {
            return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(PNG));
        }
        // Splitting on "/" yields a leading empty part. For example, /manga/one gives three parts
        // (manga page), /manga/one/1 gives four (chapter page), and longer paths fall through to
        // the image page.
        String path = url.substring(SITE.length());
        String[] parts = path.split("/");
        String body;
        if (path.equals("/directory")) {
            body = "<div class=\"col-cnt\"><ul><li><a class=\"screenshot\" href=\"/manga/one\" rel=\"/t/one.jpg\">One</a></li>"
                    + "<li><a class=\"screenshot\" href=\"/manga/two\" rel=\"/t/two.jpg\">Two</a></li></ul></div>";
        } else if (path.startsWith("/updates")) {
            // The second update links a manga the directory does not list. The trailing block
            // links to the next updates page.
            body = "<div class=\"upd-cnt\"><a class=\"screenshot\" href=\"/manga/one\">05 March 2015 - 10:30 PM</a>"
                    + "<p><a class=\"screenshot\" href=\"/manga/one/2\">2</a></p></div>"
                    + "<div class=\"upd-cnt\"><a class=\"screenshot\" href=\"/manga/zzz\">06 March 2015 - 09:00 AM</a></div>"
                    + "<div id=\"sp\"><a href=\"/updates/1\">1</a> <a href=\"/updates/2\">&gt;</a></div>";
        } else if (parts.length == 3) {
            // Chapter 2 is listed first and marked with the new image, and chapter 1 follows
            // without it.
            body = "<img class=\"pecintakomik\" src=\"" + SITE + "/t/one.jpg\"><div class=\"post-cnt\"><ul><li>One</li>"
                    + "<li>Status:Completed</li><li>Author(s):Oda</li><li>Artist(s):Ito</li><li>Genre:Action</li>"
                    + "<li>Sinopsis:Pirates</li></ul></div><div class=\"post-cnt\"><ul>"
                    + "<li><a href=\"/manga/one/2\">One 2</a> <img src=\"/images/new.gif\"></li>"
                    + "<li><a href=\"/manga/one/1\">One 1</a></li></ul></div>";
        } else if (parts.length == 4) {
            // Two page options per chapter; the comments tag echoes the requested URL back.
            body = "<select name=\"page\"><option value=\"1\">1</option><option value=\"2\">2</option></select>"
                    + "<fb:comments href=\"" + url + "\"></fb:comments>";
        } else {
            // Builds the image name from the path parts: /manga/one/1/2 gives p/one-1-2.png. This
            // is the name tests match against hold and fail.
            body = "<img class=\"picture\" src=\"p/" + parts[2] + "-" + parts[3] + "-" + parts[4] + ".png\">";
        }
        return new MockResponse().setHeader("Content-Type", "text/html").setBody("<html><body>" + body + "</body></html>");
    }

    public static DatabaseCompartment library() {
        return CupboardFactory.cupboard().withDatabase(LibraryDatabaseHelper.getInstance().getWritableDatabase());
    }

    public static DatabaseCompartment app() {
        return CupboardFactory.cupboard().withDatabase(AppDatabaseHelper.getInstance().getWritableDatabase());
    }

    /** The library row that the directory parse would have stored for manga "one". */
    public static Manga storeManga() {
        Manga manga = new Manga();
        manga.setSource(PecintaSource.SOURCE_NAME);
        manga.setUrl(MANGA);
        manga.setName("One");
        // Written through library(), so code reading the library database sees this row.
        library().put(manga);
        return manga;
    }

    /**
     * Substring match, so a part such as "/manga/one/" counts the chapter path and every deeper
     * path of manga one.
     */
    public int count(String part) {
        int n = 0;
        for (String url : requests) {
            if (url.contains(part)) {
                n++;
            }
        }
        return n;
    }
}
