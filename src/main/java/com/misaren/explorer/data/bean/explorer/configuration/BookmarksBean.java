/*
 * Stores one bookmark as a LiteOrm row with a name, a URL and an icon URL, each behind a getter
 * and setter.
 */
package com.misaren.explorer.data.bean.explorer.configuration;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * 书签 (config bookmarks[], bs/bookmarks). Stored in LiteOrm; id is the server's bookmark id.
 */
@Table("BookmarksBean")
public class BookmarksBean {

    /**
     * AUTO_INCREMENT lets LiteOrm assign this key on insert; setId can still place a value on the
     * bean before it is saved.
     */
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    private int id;

    private String name;
    private String url;
    private String icon_url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }
}
