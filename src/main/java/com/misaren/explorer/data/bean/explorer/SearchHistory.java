/*
 * Stores one search entry as a LiteOrm row of an id and a keyword; the keyword is set only through
 * the constructor, because no setter exists.
 */
package com.misaren.explorer.data.bean.explorer;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * 搜索记录: one searched word or address. Cleared as a whole table (AppSetting.clearBrowsingHistory).
 */
@Table("SearchHistory")
public class SearchHistory {

    @PrimaryKey(AssignType.AUTO_INCREMENT)
    private int id;

    private String keyword;

    /**
     * Builds an entry whose keyword is null and whose id is 0.
     */
    public SearchHistory() {
    }

    public SearchHistory(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
