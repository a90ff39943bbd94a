/*
 * Callbacks for a screen's refresh indicator and its manga error message.
 */
package com.elranex.mangacoy.ui.base;

public interface Dismissable {
    void initializeSwipeRefreshLayout();

    void showRefreshing();

    void hideRefreshing();

    void toastMangaError();
}
