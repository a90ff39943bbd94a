/*
 * A view contract for a screen that shows one manga's details: a setter for each field and for the
 * thumbnail url, plus calls to set up the toolbar, show the content and refresh the menu.
 */
package com.elranex.mangacoy.ui.base;

public interface Titled {
    void initializeToolbar();

    void setTitle(String title);

    void setName(String name);

    void setDescription(String description);

    void setAuthor(String author);

    void setArtist(String artist);

    void setGenre(String genre);

    void setCompleted(boolean completed);

    void setThumbnail(String url);

    void showContent();

    void refreshMenu();
}
