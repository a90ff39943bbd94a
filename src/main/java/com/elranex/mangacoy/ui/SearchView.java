/*
 * Adds filter and search, each taking a query string, and scrollTo with a position, to Titled and
 * Loadable.
 */
package com.elranex.mangacoy.ui;

import com.elranex.mangacoy.ui.base.Loadable;
import com.elranex.mangacoy.ui.base.Titled;

public interface SearchView extends Titled, Loadable {
    void filter(String query);

    void search(String query);

    void scrollTo(int position);
}
