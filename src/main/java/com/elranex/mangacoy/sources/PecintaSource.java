package com.elranex.mangacoy.sources;

import android.database.sqlite.SQLiteDatabase;

import com.d.a.y;
import com.elranex.mangacoy.download.databases.AppDatabaseHelper;
import com.elranex.mangacoy.download.databases.LibraryDatabaseHelper;
import com.elranex.mangacoy.core.factories.ModelFactory;
import com.elranex.mangacoy.download.services.ChapterCache;
import com.elranex.mangacoy.download.services.HttpService;
import com.elranex.mangacoy.models.details.Chapter;
import com.elranex.mangacoy.models.details.Manga;
import com.elranex.mangacoy.wrappers.RequestWrapper;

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

/**
 * Source for the Pecinta site. It scrapes update, detail, chapter and page HTML, and keeps the
 * library and chapter tables in step with what it reads.
 */
public class PecintaSource implements SourceSite
{
    public static final String SOURCE_NAME = "Pecinta (INA)";
    public static final String HOST = "www.pecintakomik.com";
    private static final String BASE_URL = "http://www.pecintakomik.com/";
    private static String DIRECTORY_URL = "http://www.pecintakomik.com/directory";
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
        genres.add("School Life");
        genres.add("Smut");
        genres.add("Sports");
        genres.add("Supernatural");
        genres.add("Tragedy");
        genres.add("Yaoi");

        return d.b_2.b(genres);
    }

    @Override public d.b_2<UpdatePageMarker> fetchUpdates(final UpdatePageMarker updatePageMarker)
    {
        String nextPageUrl = updatePageMarker.getNextPageUrl();

        return HttpService
            .getInstance()
            .fetch(nextPageUrl)
            .j(new o<y, d.b_2<String>>() {
                @Override public d.b_2<String> a(y Response) {
                    return HttpService.readBody(Response);
                }
            })
            .j(new o<String, d.b_2<UpdatePageMarker>>() {
                @Override public d.b_2<UpdatePageMarker> a(String responseBody) {
                    return d.b_2.b(parseUpdatePage(responseBody));
                }
            });
    }

    private UpdatePageMarker parseUpdatePage(String responseBody)
    {
        Document documentBody = Jsoup.a(responseBody);
        List<Manga> mangaList = parseMangaList(documentBody);

        // Stored entries are refreshed before the next-page link is read.
        saveUpdates(mangaList);

        String nextPageUrl = findNextPageUrl(documentBody);
        // Counts every entry on the page, including ones not in the library and so not updated.
        int fetched = mangaList.size();

        return new UpdatePageMarker(nextPageUrl, fetched);
    }

    private List<Manga> parseMangaList(Document documentBody)
    {
        List<Manga> mangaList = new ArrayList<>();

        for (Element mangaElement : documentBody.f("div.upd-cnt a.screenshot"))
        {
            mangaList.add(parseManga(mangaElement));
        }

        return mangaList;
    }

    private Manga parseManga(Element mangaElement)
    {
        Manga manga = ModelFactory.MangaFactory.create();
        manga.setSource(SOURCE_NAME);

        Element thumbnailElement = mangaElement.f("a.screenshot").k();
        Element nameElement = mangaElement.f("a.screenshot").k();
        Element updateDateElement = mangaElement.f("div.upd-cnt > a.screenshot").k();

        if (thumbnailElement != null)
        {
            // Assumes a root-relative href. One starting with "/" becomes a host-qualified URL,
            // while a full URL would get the host prepended twice.
            manga.setUrl("http://" + HOST + thumbnailElement.H("href"));
        }
        if (nameElement != null)
        {
            manga.setName(nameElement.F());
        }
        if (updateDateElement != null)
        {
            manga.setUpdated(parseUpdateDate(updateDateElement));
        }

        // The update count is the number of a.screenshot matches inside this element.
        manga.setUpdateCount(mangaElement.f("a.screenshot").size());

        return manga;
    }

    private long parseUpdateDate(Element updateDateElement)
    {
        long datetime = 0L;
        String updateDateText = updateDateElement.F();

        // MMMMM parses the full month name, and Locale.ENGLISH keeps that working on devices with
        // other locales. hh is the 1–12 hour, paired with the AM/PM marker.
        DateFormat format = new SimpleDateFormat("dd MMMMM yyyy - hh:mm a", Locale.ENGLISH);

        // On a parse failure the result stays 0L, so 0 means the date could not be read.
        try {
            datetime = format.parse(updateDateText).getTime();
        } catch (ParseException ex) {
            // Ignore
        }

        return datetime;
    }

    private void saveUpdates(List<Manga> mangaList)
    {
        LibraryDatabaseHelper helper = LibraryDatabaseHelper.getInstance();
        SQLiteDatabase db = helper.getWritableDatabase();

        // The whole page is written in one transaction, so a failure on any entry rolls back the
        // updates for all of them.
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

                Manga storedManga = b.a.a.e
                    .b()
                    .a(db)
                    .b(Manga.class)
                    .a(selection.toString(), arguments.toArray(new String[arguments.size()]))
                    .a(1)
                    .d();

                // Only mangas already stored for this source and URL get their update date and
                // count refreshed. Entries not in the library are skipped.
                if (storedManga != null)
                {
                    storedManga.setUpdated(provided.getUpdated());
                    storedManga.setUpdateCount(provided.getUpdateCount());

                    b.a.a.e
                        .b()
                        .a(db)
                        .b(storedManga);
                }
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private String findNextPageUrl(Document documentBody)
    {
        // Matches links inside div#sp whose own text contains ">".
        Element nextPageA = documentBody.f("div#sp")
                                        .p("a:containsOwn(>)")
                                        .k();

        // With no next link this returns the fixed text "No Next Page Url", never null, so callers
        // must compare against that string.
        return (nextPageA != null)? "http://" + HOST + nextPageA.H("href") : "No Next Page Url";
    }

    @Override public d.b_2<Manga> getMangaDetails(final RequestWrapper requestWrapper)
    {
        return HttpService
            .getInstance()
            .fetch(requestWrapper.getUrl())
            .j(new o<y, d.b_2<String>>() {
                @Override public d.b_2<String> a(y Response) {
                    return HttpService.readBody(Response);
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
        final String startPattern = "<div class=\"post-cnt\">";
        final String stopPattern = "</div>";
        int startIndex = responseBody.indexOf(startPattern);
        // Searching from startIndex finds the first closing div after the block opens, so the
        // slice holds only the first post-cnt block. If the start pattern is missing, startIndex
        // is -1 and the substring below throws.
        int stopIndex = responseBody.indexOf(stopPattern, startIndex);

        Document mangaDetailsDocument = Jsoup.a(responseBody.substring(startIndex, stopIndex));
        Document documentBody = Jsoup.a(responseBody);

        Elements details = mangaDetailsDocument.f("div.post-cnt li");
        // Details are read by fixed list position: 1 status, 2 author, 3 artist, 4 genre, 5
        // description. Reordering the list items on the page shifts every field.
        Element artistElement = details.b(3);
        Element authorElement = details.b(2);
        Element descriptionElement = details.b(5);
        Element genreElement = details.b(4);
        Element statusElement = details.b(1);
        Element thumbnailPageElement = documentBody.f("img.pecintakomik").k();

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

        Manga manga = b.a.a.e
            .b()
            .a(db)
            .b(Manga.class)
            .a(selection.toString(), arguments.toArray(new String[arguments.size()]))
            .a(1)
            .d();

        if (artistElement != null) {
            // Drops a fixed-length label prefix instead of searching for it. "Artist(s):" is 10
            // characters, so the first 10 are removed and any following space is kept. Text
            // shorter than the label makes substring throw.
            manga.setArtist(artistElement.F().substring("Artist(s):".length()));
        }
        if (authorElement != null) {
            manga.setAuthor(authorElement.F().substring("Author(s):".length()));
        }
        if (descriptionElement != null) {
            manga.setDescription(descriptionElement.F().substring("Sinopsis:".length()));
        }
        if (genreElement != null) {
            manga.setGenre(genreElement.F().substring("Genre:".length()));
        }
        // Any status text containing "Completed" counts as completed; everything else counts as
        // ongoing.
        if (statusElement != null) {
            manga.setCompleted(statusElement.F().contains("Completed"));
        }
        if (thumbnailPageElement != null) {
            manga.setThumbnailUrl(thumbnailPageElement.H("src"));
        }

        // Marked initialized only after the detail fields are copied, then written back to the
        // library row.
        manga.setInitialized(true);

        b.a.a.e
            .b()
            .a(db)
            .b(manga);

        return manga;
    }

    @Override public d.b_2<List<Chapter>> getChapters(final RequestWrapper requestWrapper)
    {
        return HttpService
            .getInstance()
            .fetch(requestWrapper.getUrl())
            .j(new o<y, d.b_2<String>>() {
                @Override public d.b_2<String> a(y Response) {
                    return HttpService.readBody(Response);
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
        // Starts searching just past the first post-cnt opening tag, so it finds the second one.
        // With the first at index 100 and the 22-character pattern, the search begins at 122. When
        // there is no second block, startIndex is -1.
        int startIndex = responseBody.indexOf(startPattern, responseBody.indexOf(startPattern) + startPattern.length());
        int stopIndex = responseBody.indexOf(stopPattern, startIndex);

        // Fails here when the chapter list block is missing
        responseBody.substring(startIndex, stopIndex);

        Document chapterListDocument = Jsoup.a(responseBody);

        List<Chapter> chapters = parseChapterList(chapterListDocument);
        // Source and parent URL are set before saving because saveChapters selects existing rows
        // by those two values.
        chapters = setChapterSource(chapters);
        chapters = applyParentUrl(chapters, requestWrapper.getUrl());
        chapters = numberChapters(chapters);

        saveChapters(chapters, requestWrapper.getUrl());

        return chapters;
    }

    private List<Chapter> parseChapterList(Document documentBody)
    {
        List<Chapter> chapterList = new ArrayList<>();

        for (Element chapterElement : documentBody.f("div.post-cnt")
                                                  .b(1)
                                                  .p("li"))
        {
            chapterList.add(parseChapter(chapterElement));
        }

        return chapterList;
    }

    private Chapter parseChapter(Element chapterElement)
    {
        Chapter chapter = ModelFactory.ChapterFactory.create();

        Element linkElement = chapterElement.f("a").k();
        Element nameElement = chapterElement.f("a").k();

        if (linkElement != null)
        {
            chapter.setUrl("http://" + HOST + linkElement.H("href"));
        }
        if (nameElement != null)
        {
            chapter.setName(nameElement.F());
        }

        String html = chapterElement.M();
        // Compares serialized HTML, so the flag is true only when this exact img markup appears,
        // with the same quoting and attribute order.
        chapter.setNew(html.contains("<img src=\"/images/new.gif\">"));

        return chapter;
    }

    private long parseChapterDate(Element updateDateElement)
    {
        long datetime = 0L;
        String updateDateText = updateDateElement.F();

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
     * Numbers follow page order and start at 1, so the first listed chapter gets 1.
     */
    private List<Chapter> numberChapters(List<Chapter> chapters) {
        for (int i = 0; i < chapters.size(); i++) {
            Chapter chapter = chapters.get(i);
            chapter.setNumber(i + 1);
        }

        return chapters;
    }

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
        // Rows matching this source and parent URL are handled first, then every chapter is
        // written, all in one transaction. If anything throws before setTransactionSuccessful,
        // endTransaction rolls the whole batch back and the old rows remain.
        try {
            b.a.a.e
                .b()
                .a(db)
                .a(Chapter.class, selection.toString(), arguments.toArray(new String[arguments.size()]));

            for (Chapter chapter : chapters)
            {
                b.a.a.e
                    .b()
                    .a(db)
                    .b(chapter);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override public d.b_2<String> downloadPages(final RequestWrapper requestWrapper)
    {
        final List<String> pageUrls = new ArrayList<>();
        final HttpService httpService = HttpService.newInstance();

        return httpService
            .fetch(requestWrapper.getUrl())
            .j(new o<y, d.b_2<String>>() {
                @Override public d.b_2<String> a(y Response) {
                    return HttpService.readBody(Response);
                }
            })
            .j(new o<String, d.b_2<List<String>>>() {
                @Override public d.b_2<List<String>> a(String responseBody) {
                    return d.b_2.b(parsePageUrls(responseBody));
                }
            })
            .j(new o<List<String>, d.b_2<String>>() {
                @Override public d.b_2<String> a(List<String> pageUrls) {
                    return d.b_2.a(pageUrls.toArray(new String[pageUrls.size()]));
                }
            })
            .a(5)
            .b(new o<List<String>, d.b_2<? extends List<String>>>() {
                @Override public d.b_2<? extends List<String>> a(List<String> pageUrls) {
                    List<d.b_2<String>> observables = new ArrayList<>();

                    for (String pageUrl : pageUrls) {
                        observables.add(
                            httpService
                                .fetch(pageUrl)
                                .j(new o<y, d.b_2<String>>() {
                                    @Override public d.b_2<String> a(y Response) {
                                        return HttpService.readBody(Response);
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

                    return d.b_2.a(observables, new x() {
                        @Override public List<String> b(Object... args) {
                            return toStrings(args);
                        }

                        public List<String> toStrings(Object... args) {
                            List<String> strings = new ArrayList<>();
                            for (Object arg : args) {
                                // String.valueOf turns a null result into the text "null" rather
                                // than skipping it.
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
                    // Image URLs build up in a list shared by the whole chain, and it is stored in
                    // ChapterCache under the chapter URL.
                    pageUrls.add(pageImageUrl);
                }
            })
            .a(new d.d.b_2() {
                @Override public void a() {
                    // The cache key is the chapter URL requested, not any page URL.
                    ChapterCache cache = ChapterCache.getInstance();
                    cache.savePageUrls(requestWrapper.getUrl(), pageUrls);
                }
            })
            .q();
    }

    private List<String> parsePageUrls(String responseBody) {
        Document document = Jsoup.a(responseBody);

        List<String> pages = new ArrayList<>();
        Elements pageOptions = document.f("select[name=page] option");
        // fb|comments is the jsoup selector form of the fb:comments tag.
        Element chapterUrlElement = document.f("fb|comments").k();

        for (Element pageOption : pageOptions) {
            // Each option value is appended to the chapter URL taken from the fb:comments
            // element's href. A href of "c" and a value of "3" give "c/3".
            pages.add(chapterUrlElement.H("href") + "/" + pageOption.H("value"));
        }

        return pages;
    }

    private String parsePageImageUrl(String pageResponse) {
        // Baca halaman
        Document pageDocument = Jsoup.a(pageResponse);

        // Ambil img URL
        Element imageElement = pageDocument
            .f("img.picture").k();

        String imageUrl = imageElement.H("src");

        // The img src is treated as relative to the /manga/ path on the host.
        return "http://" + HOST + "/manga/" + imageUrl;
    }

    @Override public d.b_2<String> getImageUrl(String url) {
        return HttpService
            .getInstance()
            .fetch(url)
            .j(new o<y, d.b_2<String>>() {
                @Override public d.b_2<String> a(y Response) {
                    return HttpService.readBody(Response);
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
        Document directoryDocument = Jsoup.a(responseBody);

        List<Manga> updates = new ArrayList<>();

        for (Element mangaElement : directoryDocument.f("div.col-cnt > ul > li")) {
            Manga manga = new Manga();

            Element thumbnailElement = mangaElement.f("a.screenshot").k();
            Element nameElement = mangaElement.f("a.screenshot").k();

            manga.setSource("Pecinta (INA)");
            manga.setUrl("http://" + HOST + thumbnailElement.H("href"));
            manga.setName(nameElement.F());
            // The thumbnail path comes from the link's rel attribute, not from an img element.
            manga.setThumbnailUrl("http://" + HOST + nameElement.H("rel"));
            // The counter is static and never reset here, so ranks keep rising across every
            // directory parse. The first manga ever parsed gets 1.
            manga.setRank(rankCounter.incrementAndGet());

            updates.add(manga);
        }

        LibraryDatabaseHelper helper = LibraryDatabaseHelper.getInstance();
        SQLiteDatabase db = helper.getWritableDatabase();

        db.beginTransaction();
        try {
            // All directory entries are written in one transaction, so a failure leaves none of
            // them stored.
            for (Manga update : updates)
            {
                b.a.a.e
                    .b()
                    .a(db)
                    .b(update);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return null;
    }
}
