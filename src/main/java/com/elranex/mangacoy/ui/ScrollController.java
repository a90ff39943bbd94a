/*
 * Extends Loadable and Dismissable with pause, resume, and getters for a current and a maximum
 * index.
 */
package com.elranex.mangacoy.ui;

import com.elranex.mangacoy.ui.base.Dismissable;
import com.elranex.mangacoy.ui.base.Loadable;

public interface ScrollController extends Loadable, Dismissable {
    void pause();

    void resume();

    int getCurrentIndex();

    int getMaxIndex();
}
