/*
 * Persists one visited page as a LiteOrm row holding its title, address and icon encoded as text;
 * each field is a plain get/set pair.
 */
package com.misaren.explorer.data.bean.explorer;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * 浏览记录. Stored in LiteOrm; icon is a Base64 string (Utils.stringToBitmap).
 */
@Table("WebViewHistory")
public class WebViewHistory {

    @PrimaryKey(AssignType.AUTO_INCREMENT)
    private int id;

    private String title;
    private String webUrl;
    /**
     * A String column, so an image must be encoded to text before setIcon and decoded after
     * getIcon; a large icon makes a large row.
     */
    private String icon;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
