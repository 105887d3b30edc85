/*
 * Maps one LiteOrm table row of a host string plus an id the library assigns; it is a plain
 * mutable bean with a getter and setter per field.
 */
package com.misaren.explorer.data.bean.explorer;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * 用户拦截的广告网址 (one row per blocked host).
 */
@Table("AdBlockingUserBean")
public class AdBlockingUserBean {

    /**
     * AUTO_INCREMENT leaves the key to LiteOrm, so a bean built in code starts at the int default
     * 0.
     */
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    private int id;

    private String host;     // 被拦截的host

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }
}
