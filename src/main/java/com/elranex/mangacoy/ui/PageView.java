/*
 * Joins Titled, Loadable, Refreshable and Dismissable, and declares showError and showContent as
 * its only own members.
 */
package com.elranex.mangacoy.ui;

import com.elranex.mangacoy.ui.base.Dismissable;
import com.elranex.mangacoy.ui.base.Loadable;
import com.elranex.mangacoy.ui.base.Refreshable;
import com.elranex.mangacoy.ui.base.Titled;

public interface PageView extends Titled, Loadable, Refreshable, Dismissable {
    void showError();

    void showContent();
}
