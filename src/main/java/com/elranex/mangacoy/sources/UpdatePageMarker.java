/*
 * Immutable value that SourceSite.fetchUpdates takes in and returns; both fields are final and set
 * only by the constructor.
 */
package com.elranex.mangacoy.sources;

/**
 * Where the next update page is and how many entries the last page held.
 */
public class UpdatePageMarker {

    private final String nextPageUrl;
    private final int fetched;

    public UpdatePageMarker(String nextPageUrl, int fetched) {
        this.nextPageUrl = nextPageUrl;
        this.fetched = fetched;
    }

    public String getNextPageUrl() {
        return nextPageUrl;
    }

    public int getFetched() {
        return fetched;
    }
}
