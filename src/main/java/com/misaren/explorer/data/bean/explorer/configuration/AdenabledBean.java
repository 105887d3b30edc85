/*
 * Stores one ad type's switch as a LiteOrm row: a type key, an on/off integer and a remaining
 * count, each with an explicit column name for queries and updates.
 */
package com.misaren.explorer.data.bean.explorer.configuration;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * 广告开关 (config adenabled[]). Stored in LiteOrm; updated by the "pinyin" column, and "num"
 * is the remaining show count.
 */
@Table("AdenabledBean")
public class AdenabledBean {

    @PrimaryKey(AssignType.AUTO_INCREMENT)
    private int id;

    @Column("pinyin")
    private String pinyin;     // 广告类型

    /**
     * Stored as an int, so a test for "on" should compare with 1 exactly; nothing here limits the
     * value to 0 or 1.
     */
    @Column("enabled")
    private int enabled;     // 1 开启

    /**
     * A plain int with no lower bound here; a decrement past 0 gives a negative count unless the
     * caller stops at 0.
     */
    @Column("num")
    private int num;     // 剩余次数

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public int getEnabled() {
        return enabled;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
