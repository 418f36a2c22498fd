// Stand-in for Yalantis' context-menu MenuObject (library not served): only the title is kept.
package com.yalantis.contextmenu.lib;

public class MenuObject {

    private final String mTitle;

    public MenuObject(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }
}
