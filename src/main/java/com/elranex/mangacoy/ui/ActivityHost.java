/*
 * Declares, without any code of its own, a host contract that adds its own operations to the
 * members of Loadable, Refreshable and Dismissable: launching an Intent for a result, title and
 * progress, keyboard, fullscreen and keep-screen-on, page count and position, empty state,
 * refresh, data reload and clearing, and saved state. Implementations decide each behavior and any
 * required call order.
 */
package com.elranex.mangacoy.ui;

import android.content.Intent;

import com.elranex.mangacoy.ui.base.Dismissable;
import com.elranex.mangacoy.ui.base.Loadable;
import com.elranex.mangacoy.ui.base.Refreshable;

public interface ActivityHost extends Loadable, Refreshable, Dismissable {
    void launchForResult(Intent intent, boolean reloadOnFinish);

    void showTitle(String title);

    void setProgress(int progressPercent);

    void hideKeyboard();

    void setFullscreen(boolean fullscreen);

    void setTotalPages(int totalPages);

    void finishView();

    void setKeepScreenOn(boolean keepOn);

    void setCurrentPage(int page);

    void showEmptyState();

    void setRefreshing(boolean refreshing);

    void restoreState();

    void refresh();

    void showNextPage();

    void showPreviousPage();

    void toggleMenu();

    void reloadData();

    void clearData();

    void saveState();
}
