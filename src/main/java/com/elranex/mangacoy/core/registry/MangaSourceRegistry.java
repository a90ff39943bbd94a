/*
 * Keeps the known manga sources in a LinkedHashMap that the private constructor fills once, and
 * builds d.b_2 values over them when asked. register computes each source's lookup key from its
 * getSourceName result, and forSource resolves names through the lazily created singleton.
 * checkForUpdate keeps only the sources whose host appears in the marker's next page URL, then
 * asks each of those for updates.
 */
package com.elranex.mangacoy.core.registry;

import com.elranex.mangacoy.sources.PecintaSource;
import com.elranex.mangacoy.sources.SourceSite;
import com.elranex.mangacoy.sources.UpdatePageMarker;

import d.d.o;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The sources the app knows, by name. A source's id is its host.
 */
public class MangaSourceRegistry {

    /**
     * Created on the first getInstance call, under the class lock, so two threads cannot each
     * build a registry.
     */
    private static MangaSourceRegistry instance;

    private final Map<String, SourceSite> sources = new LinkedHashMap<>();

    private MangaSourceRegistry() {
        register(new PecintaSource());
    }

    public static synchronized MangaSourceRegistry getInstance() {
        if (instance == null) {
            instance = new MangaSourceRegistry();
        }
        return instance;
    }

    /**
     * This is a plain map lookup, so a name that was never registered gives null.
     */
    public static SourceSite forSource(String sourceName) {
        return getInstance().sources.get(sourceName);
    }

    /**
     * A later source with an equal key replaces the earlier one but keeps the earlier one's
     * position in the map.
     */
    private void register(SourceSite source) {
        sources.put(source.getSourceName().D().f(), source);
    }

    private d.b_2<SourceSite> sources() {
        // The array is in registration order, which LinkedHashMap preserves.
        return d.b_2.a(sources.values().toArray(new SourceSite[sources.size()]));
    }

    public d.b_2<String> getNames() {
        return sources().j(new o<SourceSite, d.b_2<String>>() {
            @Override
            public d.b_2<String> a(SourceSite source) {
                return source.getSourceName();
            }
        });
    }

    public d.b_2<String> getUrls() {
        return sources().j(new o<SourceSite, d.b_2<String>>() {
            @Override
            public d.b_2<String> a(SourceSite source) {
                return source.getBaseUrl();
            }
        });
    }

    public d.b_2<String> getIds() {
        return sources().j(new o<SourceSite, d.b_2<String>>() {
            @Override
            public d.b_2<String> a(SourceSite source) {
                return source.getHost();
            }
        });
    }

    public d.b_2<List<String>> getCategories() {
        return sources().j(new o<SourceSite, d.b_2<List<String>>>() {
            @Override
            public d.b_2<List<String>> a(SourceSite source) {
                return source.getGenres();
            }
        });
    }

    /**
     * Asks the source whose host the marker's next page URL names.
     */
    public d.b_2<UpdatePageMarker> checkForUpdate(final UpdatePageMarker updatePageMarker) {
        return sources().h(new o<SourceSite, Boolean>() {
            @Override
            public Boolean a(SourceSite source) {
                // For a null URL the predicate is false for every source. The match is a substring
                // test, so a host that is part of a longer host also matches.
                String url = updatePageMarker.getNextPageUrl();
                return url != null && url.contains(source.getHost().D().f());
            }
        }).j(new o<SourceSite, d.b_2<UpdatePageMarker>>() {
            @Override
            public d.b_2<UpdatePageMarker> a(SourceSite source) {
                return source.fetchUpdates(updatePageMarker);
            }
        });
    }
}
