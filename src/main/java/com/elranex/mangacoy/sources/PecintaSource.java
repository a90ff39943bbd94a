/*
 * Scrapes a comic site's HTML pages with Jsoup into Manga and Chapter models, stores them in
 * SQLite through Cupboard, and serves them through the SourceSite methods. Each public fetch
 * method requests a URL through HttpService and hands the response to HttpService.readBody. It
 * then passes the body text to a private parser, which also stores what it found. Update pages
 * refresh existing library rows, detail pages write one library row, chapter pages replace a
 * manga's stored chapters in the app database, and directory pages store ranked entries.
 * downloadPages fetches a chapter page, then each page URL listed there, and records the collected
 * image URLs in ChapterCache. The static rank counter is the only mutable state shared between
 * calls, and no shown code resets it.
 */
package com.elranex.mangacoy.sources;

import android.database.sqlite.SQLiteDatabase;

import com.elranex.mangacoy.download.databases.AppDatabaseHelper;
import com.elranex.mangacoy.download.databases.LibraryDatabaseHelper;
import com.elranex.mangacoy.download.factories.ModelFactory;
import com.elranex.mangacoy.download.services.ChapterCache;
import com.elranex.mangacoy.download.services.HttpService;
import com.elranex.mangacoy.models.details.Chapter;
import com.elranex.mangacoy.models.details.Manga;
import com.elranex.mangacoy.wrappers.RequestWrapper;
import com.squareup.okhttp.Response;

import d.d.o;
import d.d.x;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import nl.qbusict.cupboard.CupboardFactory;

public class PecintaSource implements SourceSite
{
    /**
     * Stamped on every model and used as the Source half of each Source-plus-Url or
     * Source-plus-ParentUrl lookup, so rows stored under an earlier value would no longer match.
     */
    public static final String SOURCE_NAME = "Pecinta (INA)";
    public static final String HOST = "www.pecintakomik.com";
    private static final String BASE_URL = "http://www.pecintakomik.com/";
    private static String DIRECTORY_URL = "http://www.pecintakomik.com/directory";
    /**
     * Incremented once per directory entry in parseDirectory. Being static, it keeps counting
     * across calls and instances: a first directory of three entries gets ranks 1 to 3, and the
     * next starts at 4.
     */
    private static AtomicInteger rankCounter = new AtomicInteger(0);

    @Override public d.b_2<String> getSourceName()
    {
        return d.b_2.b(SOURCE_NAME);
    }

    @Override public d.b_2<String> getHost() { return d.b_2.b(HOST); }

    @Override public d.b_2<String> getBaseUrl()
    {
        return d.b_2.b(BASE_URL);
    }

    /**
     * Returns thirty names in fixed order; 37 is only the list's initial capacity, not a limit.
     */
    @Override public d.b_2<List<String>> getGenres()
    {
        List<String> genres = new ArrayList<>(37);

        genres.add("Action");
        genres.add("Adventure");
        genres.add("Adult");
        genres.add("Comedy");
        genres.add("Drama");
        genres.add("Ecchi");
        genres.add("Fantasy");
        genres.add("Gender Bender");
        genres.add("Harem");
        genres.add("Historical");
        genres.add("Horror");
        genres.add("Martial Arts");
        genres.add("Mature");
        genres.add("Mecha");
        genres.add("Mystery");
        genres.add("Oneshot");
        genres.add("Psychological");
        genres.add("Romance");
        genres.add("School Life");
        genres.add("Sci-fi");
        genres.add("Seinen");
        genres.add("Shoujo");
        genres.add("Shounen");
        genres.add("Shounen Ai");
        genres.add("Slice of Life");
        genres.add("Smut");
        genres.add("Sports");
        genres.add("Supernatural");
        genres.add("Tragedy");
        genres.add("Yaoi");

        return d.b_2.b(genres);
    }

    /**
     * Fetches the marker's next page URL and reads the body. parseUpdatePage then builds the
     * marker for the following page, saving the parsed updates along the way.
     */
    @Override public d.b_2<UpdatePageMarker> fetchUpdates(final UpdatePageMarker updatePageMarker)
    {
        String nextPageUrl = updatePageMarker.getNextPageUrl();

        return HttpService
            .getInstance()
            .fetch(nextPageUrl)
            .j(new o<Response, d.b_2<String>>() {
                @Override public d.b_2<String> a(Response response) {
                    return HttpService.readBody(response);
                }
            })
            .j(new o<String, d.b_2<UpdatePageMarker>>() {
                @Override public d.b_2<UpdatePageMarker> a(String responseBody) {
                    return d.b_2.b(parseUpdatePage(responseBody));
                }
            });
    }

    /**
     * The fetched count is the number of div.upd-cnt blocks, including blocks whose anchor was
     * missing, so a page of 20 blocks reports 20.
     */
    private UpdatePageMarker parseUpdatePage(String responseBody)
    {
        Document documentBody = Jsoup.parse(responseBody);
        List<Manga> mangaList = parseMangaList(documentBody);

        saveUpdates(mangaList);

        String nextPageUrl = findNextPageUrl(documentBody);
        int fetched = mangaList.size();

        return new UpdatePageMarker(nextPageUrl, fetched);
    }

    /**
     * Yields one Manga per div.upd-cnt in document order; a page without such blocks gives an
     * empty list and a marker count of 0.
     */
    private List<Manga> parseMangaList(Document documentBody)
    {
        List<Manga> mangaList = new ArrayList<>();

        for (Element mangaElement : documentBody.select("div.upd-cnt"))
        {
            mangaList.add(parseManga(mangaElement));
        }

        return mangaList;
    }

    private Manga parseManga(Element mangaElement)
    {
        Manga manga = ModelFactory.MANGA.create();
        manga.setSource(SOURCE_NAME);

        // The thumbnail and name lookups both take the first a.screenshot, so the URL and the name
        // come from the same anchor; if it is absent, both fields stay unset.
        Element thumbnailElement = mangaElement.select("a.screenshot").first();
        Element nameElement = mangaElement.select("a.screenshot").first();
        Element updateDateElement = mangaElement.select("div.upd-cnt > a.screenshot").first();

        if (thumbnailElement != null)
        {
            manga.setUrl("http://" + HOST + thumbnailElement.attr("href"));
        }
        if (nameElement != null)
        {
            manga.setName(nameElement.text());
        }
        if (updateDateElement != null)
        {
            manga.setUpdated(parseUpdateDate(updateDateElement));
        }

        // Counts every a.screenshot anchor in the block, so a block holding four such anchors gets
        // an update count of 4.
        manga.setUpdateCount(mangaElement.select("a.screenshot").size());

        return manga;
    }

    /**
     * Expects the day, the full English month name, a four-digit year, a dash, then the 12-hour
     * time and an AM/PM marker. Text that does not parse from its start leaves the result at 0.
     */
    private long parseUpdateDate(Element updateDateElement)
    {
        long datetime = 0L;
        String updateDateText = updateDateElement.text();

        DateFormat format = new SimpleDateFormat("dd MMMMM yyyy - hh:mm a", Locale.ENGLISH);

        try {
            datetime = format.parse(updateDateText).getTime();
        } catch (ParseException ex) {
            // Ignore
        }

        return datetime;
    }

    /**
     * Refreshes the updated time and the count only on library rows that already match this source
     * and URL; mangas missing from the library are not inserted. Any exception before
     * setTransactionSuccessful makes endTransaction roll back the whole page.
     */
    private void saveUpdates(List<Manga> mangaList)
    {
        LibraryDatabaseHelper helper = LibraryDatabaseHelper.getInstance();
        SQLiteDatabase db = helper.getWritableDatabase();

        db.beginTransaction();
        try {
            for (Manga provided : mangaList)
            {
                StringBuilder selection = new StringBuilder();
                List<String> arguments = new ArrayList<>();

                selection.append("Source");
                selection.append(" = ?");
                arguments.add(SOURCE_NAME);

                selection.append(" AND ");

                selection.append("Url");
                selection.append(" = ?");
                arguments.add(provided.getUrl());

                Manga storedManga = CupboardFactory
                    .cupboard()
                    .withDatabase(db)
                    .query(Manga.class)
                    .withSelection(selection.toString(), arguments.toArray(new String[arguments.size()]))
                    .limit(1)
                    .get();

                if (storedManga != null)
                {
                    storedManga.setUpdated(provided.getUpdated());
                    storedManga.setUpdateCount(provided.getUpdateCount());

                    CupboardFactory
                        .cupboard()
                        .withDatabase(db)
                        .put(storedManga);
                }
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Takes the first anchor inside div#sp whose own text contains ">" and prefixes its relative
     * href. With no such anchor, it returns the literal "No Next Page Url" rather than null.
     */
    private String findNextPageUrl(Document documentBody)
    {
        Element nextPageA = documentBody.select("div#sp")
                                        .select("a:containsOwn(>)")
                                        .first();

        return (nextPageA != null)? "http://" + HOST + nextPageA.attr("href") : "No Next Page Url";
    }

    /**
     * Fetches the manga page and reads its body, then parseMangaDetails merges the page into the
     * library row for this URL.
     */
    @Override public d.b_2<Manga> getMangaDetails(final RequestWrapper requestWrapper)
    {
        return HttpService
            .getInstance()
            .fetch(requestWrapper.getUrl())
            .j(new o<Response, d.b_2<String>>() {
                @Override public d.b_2<String> a(Response response) {
                    return HttpService.readBody(response);
                }
            })
            .j(new o<String, d.b_2<Manga>>() {
                @Override public d.b_2<Manga> a(String responseBody) {
                    return d.b_2.b(parseMangaDetails(requestWrapper, responseBody));
                }
            });
    }

    private Manga parseMangaDetails(RequestWrapper requestWrapper, String responseBody)
    {
        // The fragment runs from the first post-cnt opening tag up to, but not including, the
        // first "</div>" after it. If the opening tag is missing, startIndex is -1 and substring
        // throws.
        final String startPattern = "<div class=\"post-cnt\">";
        final String stopPattern = "</div>";
        int startIndex = responseBody.indexOf(startPattern);
        int stopIndex = responseBody.indexOf(stopPattern, startIndex);

        Document mangaDetailsDocument = Jsoup.parse(responseBody.substring(startIndex, stopIndex));
        Document documentBody = Jsoup.parse(responseBody);

        // Reads by fixed position: item 1 is the status, 2 the author, 3 the artist, 4 the genre
        // and 5 the description; item 0 is not read. With fewer than six items, get throws
        // IndexOutOfBoundsException.
        Elements details = mangaDetailsDocument.select("div.post-cnt li");
        Element artistElement = details.get(3);
        Element authorElement = details.get(2);
        Element descriptionElement = details.get(5);
        Element genreElement = details.get(4);
        Element statusElement = details.get(1);
        // Searched in the whole page, since the image lies outside the cut fragment.
        Element thumbnailPageElement = documentBody.select("img.pecintakomik").first();

        LibraryDatabaseHelper helper = LibraryDatabaseHelper.getInstance();
        SQLiteDatabase db = helper.getWritableDatabase();

        StringBuilder selection = new StringBuilder();
        List<String> arguments = new ArrayList<>();

        selection.append("Source");
        selection.append(" = ?");
        arguments.add(SOURCE_NAME);

        selection.append(" AND ");

        selection.append("Url");
        selection.append(" = ?");
        arguments.add(requestWrapper.getUrl());

        // Looks up the existing library row by source and request URL, so the scraped fields are
        // written onto it and its other columns are kept.
        Manga manga = CupboardFactory
            .cupboard()
            .withDatabase(db)
            .query(Manga.class)
            .withSelection(selection.toString(), arguments.toArray(new String[arguments.size()]))
            .limit(1)
            .get();
        // A manga without a library row yet gets a new one.
        if (manga == null) {
            manga = ModelFactory.MANGA.create();
            manga.setSource(SOURCE_NAME);
            manga.setUrl(requestWrapper.getUrl());
        }

        // Each label is cut off by its length, so "Artist(s): Name" becomes " Name" with the
        // leading space kept. Text shorter than the label throws.
        if (artistElement != null) {
            manga.setArtist(artistElement.text().substring("Artist(s):".length()));
        }
        if (authorElement != null) {
            manga.setAuthor(authorElement.text().substring("Author(s):".length()));
        }
        if (descriptionElement != null) {
            manga.setDescription(descriptionElement.text().substring("Sinopsis:".length()));
        }
        if (genreElement != null) {
            manga.setGenre(genreElement.text().substring("Genre:".length()));
        }
        if (statusElement != null) {
            // True only when the text contains "Completed" with that exact casing; any other
            // status stores false.
            manga.setCompleted(statusElement.text().contains("Completed"));
        }
        if (thumbnailPageElement != null) {
            // The src value is stored as given, without the HOST prefix the other URLs get.
            manga.setThumbnailUrl(thumbnailPageElement.attr("src"));
        }

        manga.setInitialized(true);

        // The same put writes the row whether it was just created or was found by the query above.
        CupboardFactory
            .cupboard()
            .withDatabase(db)
            .put(manga);

        return manga;
    }

    /**
     * Fetches the manga page again and reads its body, then parseChapters parses, numbers and
     * stores its chapter list.
     */
    @Override public d.b_2<List<Chapter>> getChapters(final RequestWrapper requestWrapper)
    {
        return HttpService
            .getInstance()
            .fetch(requestWrapper.getUrl())
            .j(new o<Response, d.b_2<String>>() {
                @Override public d.b_2<String> a(Response response) {
                    return HttpService.readBody(response);
                }
            })
            .j(new o<String, d.b_2<List<Chapter>>>() {
                @Override public d.b_2<List<Chapter>> a(String responseBody) {
                    return d.b_2.b(parseChapters(requestWrapper, responseBody));
                }
            });
    }

    private List<Chapter> parseChapters(RequestWrapper requestWrapper, String responseBody)
    {
        final String startPattern = "<div class=\"post-cnt\">";
        final String stopPattern = "</div>";
        // The inner indexOf finds the first post-cnt tag, and the search resumes after its end, so
        // startIndex is the second occurrence. This is the same block that parseChapterList
        // selects with get(1).
        int startIndex = responseBody.indexOf(startPattern, responseBody.indexOf(startPattern) + startPattern.length());
        int stopIndex = responseBody.indexOf(stopPattern, startIndex);

        // Fails here when the chapter list block is missing
        responseBody.substring(startIndex, stopIndex);

        // The whole body is parsed, not the substring; the substring above only serves as the
        // check.
        Document chapterListDocument = Jsoup.parse(responseBody);

        // Source, parent URL and number are all set before saveChapters, so every stored row
        // carries them; each step changes and returns the same list.
        List<Chapter> chapters = parseChapterList(chapterListDocument);
        chapters = setChapterSource(chapters);
        chapters = applyParentUrl(chapters, requestWrapper.getUrl());
        chapters = numberChapters(chapters);

        saveChapters(chapters, requestWrapper.getUrl());

        return chapters;
    }

    private List<Chapter> parseChapterList(Document documentBody)
    {
        List<Chapter> chapterList = new ArrayList<>();

        // get(1) picks the second div.post-cnt and throws if the page has fewer than two.
        for (Element chapterElement : documentBody.select("div.post-cnt")
                                                  .get(1)
                                                  .select("li"))
        {
            chapterList.add(parseChapter(chapterElement));
        }

        return chapterList;
    }

    private Chapter parseChapter(Element chapterElement)
    {
        Chapter chapter = ModelFactory.CHAPTER.create();

        // The link and the name both come from the first anchor; the relative href gets the HOST
        // prefix.
        Element linkElement = chapterElement.select("a").first();
        Element nameElement = chapterElement.select("a").first();

        if (linkElement != null)
        {
            chapter.setUrl("http://" + HOST + linkElement.attr("href"));
        }
        if (nameElement != null)
        {
            chapter.setName(nameElement.text());
        }

        String html = chapterElement.outerHtml();
        // The new flag depends on the exact tag text that outerHtml writes, so a different image
        // path or an extra attribute gives false.
        chapter.setNew(html.contains("<img src=\"/images/new.gif\">"));

        return chapter;
    }

    /**
     * Reads month first, then day and a four-digit year; unparsable text yields 0.
     */
    private long parseChapterDate(Element updateDateElement)
    {
        long datetime = 0L;
        String updateDateText = updateDateElement.text();

        DateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);

        try {
            datetime = format.parse(updateDateText).getTime();
        } catch (ParseException ex) {
            // Ignore
        }

        return datetime;
    }

    private List<Chapter> setChapterSource(List<Chapter> chapters) {
        for (Chapter chapter : chapters) {
            chapter.setSource(SOURCE_NAME);
        }

        return chapters;
    }

    private List<Chapter> applyParentUrl(List<Chapter> chapters, String url) {
        for (Chapter chapter : chapters) {
            chapter.setParentUrl(url);
        }

        return chapters;
    }

    /**
     * Numbers from 1 in document order, so three list items get 1, 2 and 3.
     */
    private List<Chapter> numberChapters(List<Chapter> chapters) {
        for (int i = 0; i < chapters.size(); i++) {
            Chapter chapter = chapters.get(i);
            chapter.setNumber(i + 1);
        }

        return chapters;
    }

    /**
     * Deletes every chapter in the app database with this source and parent URL, then puts the new
     * list, all in one transaction. A failure restores the old set, and an empty list leaves the
     * manga with no stored chapters.
     */
    private void saveChapters(List<Chapter> chapters, String parentUrl) {
        AppDatabaseHelper helper = AppDatabaseHelper.getInstance();
        SQLiteDatabase db = helper.getWritableDatabase();

        StringBuilder selection = new StringBuilder();
        List<String> arguments = new ArrayList<>();

        selection.append("Source");
        selection.append(" = ?");
        arguments.add(SOURCE_NAME);

        selection.append(" AND ");

        selection.append("ParentUrl");
        selection.append(" = ?");
        arguments.add(parentUrl);

        db.beginTransaction();
        try {
            CupboardFactory
                .cupboard()
                .withDatabase(db)
                .delete(Chapter.class, selection.toString(), arguments.toArray(new String[arguments.size()]));

            for (Chapter chapter : chapters)
            {
                CupboardFactory
                    .cupboard()
                    .withDatabase(db)
                    .put(chapter);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override public d.b_2<String> downloadPages(final RequestWrapper requestWrapper)
    {
        // Despite its name, this list ends up holding image URLs. The inner callback parameters
        // also named pageUrls shadow it.
        final List<String> pageUrls = new ArrayList<>();
        // Obtained through newInstance rather than getInstance, and shared by the chapter fetch
        // and every page fetch below.
        final HttpService httpService = HttpService.newInstance();

        return httpService
            .fetch(requestWrapper.getUrl())
            .j(new o<Response, d.b_2<String>>() {
                @Override public d.b_2<String> a(Response response) {
                    return HttpService.readBody(response);
                }
            })
            .j(new o<String, d.b_2<List<String>>>() {
                @Override public d.b_2<List<String>> a(String responseBody) {
                    return d.b_2.b(parsePageUrls(responseBody));
                }
            })
            .j(new o<List<String>, d.b_2<String>>() {
                @Override public d.b_2<String> a(List<String> pageUrls) {
                    // Turns the parsed page URL list into a String array for d.b_2.a.
                    return d.b_2.a(pageUrls.toArray(new String[pageUrls.size()]));
                }
            })
            .a(5)
            .b(new o<List<String>, d.b_2<? extends List<String>>>() {
                // For each page URL in the received list, it builds one fetch chain that reads the
                // body and extracts the image URL with parsePageImageUrl.
                @Override public d.b_2<? extends List<String>> a(List<String> pageUrls) {
                    List<d.b_2<String>> observables = new ArrayList<>();

                    for (String pageUrl : pageUrls) {
                        observables.add(
                            httpService
                                .fetch(pageUrl)
                                .j(new o<Response, d.b_2<String>>() {
                                    @Override public d.b_2<String> a(Response response) {
                                        return HttpService.readBody(response);
                                    }
                                })
                                .j(new o<String, d.b_2<String>>() {
                                    @Override public d.b_2<String> a(String responseBody) {
                                        return d.b_2.b(parsePageImageUrl(responseBody));
                                    }
                                })
                                .d(d.i.g.e())
                        );
                    }

                    // The combining function receives the results as Object varargs and converts
                    // each one with String.valueOf in argument order, so a null result would
                    // become the text "null".
                    return d.b_2.a(observables, new x() {
                        @Override public List<String> b(Object... args) {
                            return toStrings(args);
                        }

                        public List<String> toStrings(Object... args) {
                            List<String> strings = new ArrayList<>();
                            for (Object arg : args) {
                                strings.add(String.valueOf(arg));
                            }

                            return strings;
                        }
                    });
                }
            })
            .b(new o<List<String>, d.b_2<String>>() {
                @Override public d.b_2<String> a(List<String> pageImageUrls) {
                    return d.b_2.a(pageImageUrls.toArray(new String[pageImageUrls.size()]));
                }
            })
            .c(new d.d.c_2<String>() {
                @Override public void a(String pageImageUrl) {
                    // Appends each image URL to the outer list in the order the values arrive.
                    pageUrls.add(pageImageUrl);
                }
            })
            .a(new d.d.b_2() {
                @Override public void a() {
                    // Saves the whole collected list in ChapterCache, keyed by the chapter's URL.
                    ChapterCache cache = ChapterCache.getInstance();
                    cache.savePageUrls(requestWrapper.getUrl(), pageUrls);
                }
            })
            .q();
    }

    /**
     * Each option in the select named page yields the href of the first fb:comments element, a
     * slash and the option value, so an href H and a value 3 give "H/3". No options give an empty
     * list; options without that element throw NullPointerException.
     */
    private List<String> parsePageUrls(String responseBody) {
        Document document = Jsoup.parse(responseBody);

        List<String> pages = new ArrayList<>();
        Elements pageOptions = document.select("select[name=page] option");
        Element chapterUrlElement = document.select("fb|comments").first();

        for (Element pageOption : pageOptions) {
            pages.add(chapterUrlElement.attr("href") + "/" + pageOption.attr("value"));
        }

        return pages;
    }

    private String parsePageImageUrl(String pageResponse) {
        // Baca halaman
        Document pageDocument = Jsoup.parse(pageResponse);

        // Ambil img URL
        Element imageElement = pageDocument
            .select("img.picture").first();

        // Uses the first img.picture; a page without one throws NullPointerException here.
        String imageUrl = imageElement.attr("src");

        return "http://" + HOST + "/manga/" + imageUrl;
    }

    /**
     * Fetches the given URL and runs parseDirectory on the body. Because parseDirectory returns
     * null, the value handed to d.b_2.b is null, and the effect that remains is the stored
     * directory entries.
     */
    @Override public d.b_2<String> getImageUrl(String url) {
        return HttpService
            .getInstance()
            .fetch(url)
            .j(new o<Response, d.b_2<String>>() {
                @Override public d.b_2<String> a(Response response) {
                    return HttpService.readBody(response);
                }
            })
            .j(new o<String, d.b_2<String>>() {
                @Override public d.b_2<String> a(String responseBody) {
                    return d.b_2.b(parseDirectory(responseBody));
                }
            });
    }

    private String parseDirectory(String responseBody)
    {
        Document directoryDocument = Jsoup.parse(responseBody);

        List<Manga> updates = new ArrayList<>();

        for (Element mangaElement : directoryDocument.select("div.col-cnt > ul > li")) {
            // Built with new Manga() rather than ModelFactory. All fields come from the first
            // a.screenshot: its href as the URL, its text as the name and its rel as the thumbnail
            // path. A list item without that anchor throws NullPointerException.
            Manga manga = new Manga();

            Element thumbnailElement = mangaElement.select("a.screenshot").first();
            Element nameElement = mangaElement.select("a.screenshot").first();

            manga.setSource(SOURCE_NAME);
            manga.setUrl("http://" + HOST + thumbnailElement.attr("href"));
            manga.setName(nameElement.text());
            manga.setThumbnailUrl("http://" + HOST + nameElement.attr("rel"));
            manga.setRank(rankCounter.incrementAndGet());

            updates.add(manga);
        }

        LibraryDatabaseHelper helper = LibraryDatabaseHelper.getInstance();
        SQLiteDatabase db = helper.getWritableDatabase();

        // Puts every entry in one transaction without first looking up existing rows, unlike
        // saveUpdates. An exception midway rolls back all of them.
        db.beginTransaction();
        try {
            for (Manga update : updates)
            {
                CupboardFactory
                    .cupboard()
                    .withDatabase(db)
                    .put(update);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return null;
    }
}
