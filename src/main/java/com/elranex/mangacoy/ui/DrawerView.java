/*
 * Names a Loadable type; it adds no members of its own.
 */
package com.elranex.mangacoy.ui;

import com.elranex.mangacoy.ui.base.Loadable;

public interface DrawerView extends Loadable {
}
