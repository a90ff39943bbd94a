/*
 * Merges Titled, Loadable, Refreshable and Dismissable into one type without declaring anything
 * further.
 */
package com.elranex.mangacoy.ui;

import com.elranex.mangacoy.ui.base.Dismissable;
import com.elranex.mangacoy.ui.base.Loadable;
import com.elranex.mangacoy.ui.base.Refreshable;
import com.elranex.mangacoy.ui.base.Titled;

public interface ReaderScreen extends Titled, Loadable, Refreshable, Dismissable {
}
