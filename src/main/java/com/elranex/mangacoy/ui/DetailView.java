/*
 * Combines Loadable, Refreshable and Selectable, and adds a single call, closeDetail.
 */
package com.elranex.mangacoy.ui;

import com.elranex.mangacoy.ui.base.Loadable;
import com.elranex.mangacoy.ui.base.Refreshable;
import com.elranex.mangacoy.ui.base.Selectable;

public interface DetailView extends Loadable, Refreshable, Selectable {
    void closeDetail();
}
