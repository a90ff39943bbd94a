/*
 * Pairs Loadable and Dismissable with two extra calls, expand and collapse.
 */
package com.elranex.mangacoy.ui;

import com.elranex.mangacoy.ui.base.Dismissable;
import com.elranex.mangacoy.ui.base.Loadable;

public interface PaginationView extends Loadable, Dismissable {
    void expand();

    void collapse();
}
