/*
 * Joins Titled, Loadable, Refreshable, Scrollable and Dismissable and declares scrollToTop in
 * addition, so implementers supply the members of all five bases plus that method.
 */
package com.elranex.mangacoy.ui;

import com.elranex.mangacoy.ui.base.Dismissable;
import com.elranex.mangacoy.ui.base.Loadable;
import com.elranex.mangacoy.ui.base.Refreshable;
import com.elranex.mangacoy.ui.base.Scrollable;
import com.elranex.mangacoy.ui.base.Titled;

public interface ReaderOverlay extends Titled, Loadable, Refreshable, Scrollable, Dismissable {
    void scrollToTop();
}
