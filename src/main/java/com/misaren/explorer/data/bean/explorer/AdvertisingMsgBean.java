/*
 * Maps one row of the LiteOrm table AdvertisingMsgBean, each of its five fields bound to a column
 * of the same name and read or written only through plain setters and getters.
 */
package com.misaren.explorer.data.bean.explorer;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Table;

@Table("AdvertisingMsgBean")
public class AdvertisingMsgBean {

    @Column(value = "id")
    private int id;

    @Column(value = "pinyin")
    private String pinyin;

    @Column(value = "name")
    private String name;

    /**
     * enabled is an int, not a boolean, and this class accepts any value for it.
     */
    @Column(value = "enabled")
    private int enabled;     //  开启状态

    @Column(value = "num")
    private int num;

    public void setId(int id) {
        this.id = id;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getId() {
        return id;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getName() {
        return name;
    }

    public int getEnabled() {
        return enabled;
    }

    public int getNum() {
        return num;
    }
}
