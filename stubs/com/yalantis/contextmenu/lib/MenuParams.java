// Stand-in for Yalantis' context-menu MenuParams (library not served): only the menu items are kept.
package com.yalantis.contextmenu.lib;

import java.util.List;

public class MenuParams {

    private List<MenuObject> mMenuObjects;

    public void setMenuObjects(List<MenuObject> menuObjects) {
        mMenuObjects = menuObjects;
    }

    public List<MenuObject> getMenuObjects() {
        return mMenuObjects;
    }
}
