/*
 * Callbacks that set up a chapter list and toggle its empty view.
 */
package com.elranex.mangacoy.ui.base;

public interface Scrollable {
    void initializeChapterList();

    void initializeEmptyState();

    void showEmptyChapters();

    void hideEmptyChapters();
}
