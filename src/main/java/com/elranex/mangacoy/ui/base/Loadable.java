/*
 * Callbacks giving a screen's Context, its view setup and its empty state.
 */
package com.elranex.mangacoy.ui.base;

import android.content.Context;

public interface Loadable {
    Context getContext();

    void initializeViews();

    void showEmptyState();

    void hideEmptyState();
}
