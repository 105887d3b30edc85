package com.misaren.explorer.data.bean.explorer.configuration;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * 悬浮标签 (config floatlabel). Only saved and cleared; no code reads its members.
 */
@Table("FloatlabelBean")
public class FloatlabelBean {

    @PrimaryKey(AssignType.AUTO_INCREMENT)
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
