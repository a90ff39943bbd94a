/*
 * Adds no members; it merges Titled, Loadable, Refreshable, Selectable and Dismissable so one
 * reference reaches all of them.
 */
package com.elranex.mangacoy.ui;

import com.elranex.mangacoy.ui.base.Dismissable;
import com.elranex.mangacoy.ui.base.Loadable;
import com.elranex.mangacoy.ui.base.Refreshable;
import com.elranex.mangacoy.ui.base.Selectable;
import com.elranex.mangacoy.ui.base.Titled;

public interface ReaderPanel extends Titled, Loadable, Refreshable, Selectable, Dismissable {
}
