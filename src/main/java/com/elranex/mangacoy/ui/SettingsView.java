/*
 * Declares the widest contract among these views: six base interfaces plus calls that select,
 * rename, find, add and remove items by title, report the item count, expand or collapse all,
 * clear selection, set subtitle, hint and visibility, dismiss a dialog and sync.
 */
package com.elranex.mangacoy.ui;

import com.elranex.mangacoy.ui.base.Dismissable;
import com.elranex.mangacoy.ui.base.Loadable;
import com.elranex.mangacoy.ui.base.Refreshable;
import com.elranex.mangacoy.ui.base.Scrollable;
import com.elranex.mangacoy.ui.base.Selectable;
import com.elranex.mangacoy.ui.base.Titled;

public interface SettingsView extends Titled, Loadable, Refreshable, Selectable, Scrollable, Dismissable {
    void selectItem(String title);

    void renameItem(String oldTitle);

    void clearSelection();

    void dismissDialog();

    void findItem(String newTitle);

    void removeItem(String title);

    int getItemCount();

    void expandAll();

    void collapseAll();

    void addItem(String newTitle);

    void setSubtitle(String subtitle);

    void setVisible(boolean visible);

    void setHint(String hint);

    void sync();
}
