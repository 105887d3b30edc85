/*
 * Stores one search platform as a LiteOrm row of an id, a display name and a URL; plain getters
 * and setters cover each field.
 */
package com.misaren.explorer.data.bean.explorer.configuration;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * 搜索平台 (config searchpl[]). Stored in LiteOrm.
 */
@Table("SearchplBean")
public class SearchplBean {

    @PrimaryKey(AssignType.AUTO_INCREMENT)
    private int id;

    private String name;
    /**
     * Stored as given; any encoding of the search term is left to the code that joins the term to
     * this prefix.
     */
    private String url;     // 搜索地址前缀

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
}
