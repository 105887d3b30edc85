/*
 * Groups one configuration payload into three lists (bookmarks, searchpl, adenabled) and a single
 * floatlabel object; there is no constructor with arguments, so each part is null until its setter
 * runs.
 */
package com.misaren.explorer.data.bean.explorer;

import com.misaren.explorer.data.bean.explorer.configuration.AdenabledBean;
import com.misaren.explorer.data.bean.explorer.configuration.BookmarksBean;
import com.misaren.explorer.data.bean.explorer.configuration.FloatlabelBean;
import com.misaren.explorer.data.bean.explorer.configuration.SearchplBean;

import java.util.ArrayList;

public class ConfigurationBean {

    private ArrayList<BookmarksBean> bookmarks;  //  书签
    private ArrayList<SearchplBean> searchpl;
    private ArrayList<AdenabledBean> adenabled;
    /**
     * floatlabel is one object, not a list like the other three parts.
     */
    private FloatlabelBean floatlabel;

    public FloatlabelBean getFloatlabel() {
        return floatlabel;
    }

    public void setFloatlabel(FloatlabelBean floatlabel) {
        this.floatlabel = floatlabel;
    }

    /**
     * The getters hand back the stored list itself, so a caller that adds to or removes from it
     * changes this bean's contents.
     */
    public ArrayList<BookmarksBean> getBookmarks() {
        return bookmarks;
    }

    public void setBookmarks(ArrayList<BookmarksBean> bookmarks) {
        this.bookmarks = bookmarks;
    }

    public ArrayList<SearchplBean> getSearchpl() {
        return searchpl;
    }

    public void setSearchpl(ArrayList<SearchplBean> searchpl) {
        this.searchpl = searchpl;
    }


    public ArrayList<AdenabledBean> getAdenabled() {
        return adenabled;
    }

    public void setAdenabled(ArrayList<AdenabledBean> adenabled) {
        this.adenabled = adenabled;
    }

}
