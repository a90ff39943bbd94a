/*
 * Callbacks that show or hide the actions available for selected items.
 */
package com.elranex.mangacoy.ui.base;

public interface Selectable {
    void showSelectionActions();

    void hideSelectionActions();
}
