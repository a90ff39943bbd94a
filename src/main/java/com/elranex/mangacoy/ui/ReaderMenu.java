/*
 * Combines Loadable, Refreshable and Selectable, and adds hideMenu as its only own member.
 */
package com.elranex.mangacoy.ui;

import com.elranex.mangacoy.ui.base.Loadable;
import com.elranex.mangacoy.ui.base.Refreshable;
import com.elranex.mangacoy.ui.base.Selectable;

public interface ReaderMenu extends Loadable, Refreshable, Selectable {
    void hideMenu();
}
