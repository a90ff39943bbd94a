/*
 * Every call returns a d.b_2 of its result. fetchUpdates takes an UpdatePageMarker and gives back
 * another, so a caller can pass each result back in to walk the update pages. Manga details,
 * chapters and page downloads are all requested through a RequestWrapper.
 */
package com.elranex.mangacoy.sources;

import com.elranex.mangacoy.models.details.Chapter;
import com.elranex.mangacoy.models.details.Manga;
import com.elranex.mangacoy.wrappers.RequestWrapper;

import java.util.List;

/**
 * A manga site the app reads from: its identity, its update pages, and the details, chapters and
 * pages of its mangas.
 */
public interface SourceSite {

    d.b_2<String> getSourceName();

    d.b_2<String> getHost();

    d.b_2<String> getBaseUrl();

    d.b_2<List<String>> getGenres();

    d.b_2<UpdatePageMarker> fetchUpdates(UpdatePageMarker updatePageMarker);

    d.b_2<Manga> getMangaDetails(RequestWrapper requestWrapper);

    d.b_2<List<Chapter>> getChapters(RequestWrapper requestWrapper);

    d.b_2<String> downloadPages(RequestWrapper requestWrapper);

    d.b_2<String> getImageUrl(String url);
}
