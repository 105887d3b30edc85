/*
 * Maps one row of the LiteOrm table KeywordsBean, keyed by an auto-incremented id and holding a
 * keyword with its count for a user and a day.
 */
package com.misaren.explorer.data.bean.explorer;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Default;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 *  关于搜索词的统计数据
 *  关键词 wd
 *  搜索次数 nums
 */
@Table("KeywordsBean")
public class KeywordsBean {

    @PrimaryKey(AssignType.AUTO_INCREMENT)
    private int id;

    /**
     * user_id defaults to 0 in the column and in Java; its accessors are named getUserId and
     * setUserId rather than after the field.
     */
    @Column(value = "user_id")
    @Default("0")
    private int user_id;

    @Column(value = "wd")
    private String wd;

    @Column(value = "nums")
    private int nums;

    /**
     * Neither constructor sets day, so it keeps the value 0 until setDay runs.
     */
    @Column(value = "day")
    @Default("0")
    private int day;

    public KeywordsBean(int id, String wd, int nums, int user_id) {
        this.id = id;
        this.user_id = user_id;
        this.wd = wd;
        this.nums = nums;
    }

    /**
     * Leaves id at 0 for the database to assign on insert; the other constructor takes an existing
     * id.
     */
    public KeywordsBean(String wd, int nums, int user_id) {
        this.wd = wd;
        this.nums = nums;
        this.user_id = user_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return user_id;
    }

    public void setUserId(int user_id) {
        this.user_id = user_id;
    }

    public String getWd() {
        return wd;
    }

    public void setWd(String wd) {
        this.wd = wd;
    }

    public int getNums() {
        return nums;
    }

    public void setNums(int nums) {
        this.nums = nums;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }
}
