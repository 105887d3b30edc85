/*
 * Maps one row of the LiteOrm table CountAppBean, counting shows and clicks for a motion_id under
 * a channel; two constructors fill the counters, with or without an explicit row id, and every
 * other field is set through accessors.
 */
package com.misaren.explorer.data.bean.explorer;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Default;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.annotation.Unique;
import com.litesuits.orm.db.enums.AssignType;

/**
 *  统计App Id等信息
 */
@Table("CountAppBean")
public class CountAppBean {

    /**
     * appid defaults to 1 both as the column default and as the field initializer, so an object
     * built in Java already holds 1 before setAppid is called.
     */
    @Column(value = "appid")
    @Default("1")
    private int appid = 1;

    @PrimaryKey(AssignType.AUTO_INCREMENT)
    private int id;

    @Column(value = "channel_id")
    @Default("0")
    private int channel_id;      //  渠道id

    /**
     * The column name motionId differs from the field name motion_id, so queries written against
     * column names must use motionId; the unique constraint allows one row per motion.
     */
    @Column(value = "motionId")
    @Unique
    private int motion_id;      //  动作id

    @Column(value = "motion_shows")
    private int motion_shows;     //  展示次数

    @Column(value = "motion_clicks")
    private int motion_clicks;     //  点击次数

    @Column(value = "day")
    @Default("0")
    private int day;              // 日期

    @Column(value = "channel")
    private String channel;             //  渠道

    /**
     * Takes an explicit row id; neither constructor sets channel_id or day, so both stay 0 unless
     * their setters run.
     */
    public CountAppBean(int id, int motion_id, int motion_shows, int motion_clicks, String channel) {
        this.id = id;
        this.motion_id = motion_id;
        this.motion_shows = motion_shows;
        this.motion_clicks = motion_clicks;
        this.channel = channel;
    }

    /**
     * Leaves id at 0 so the AUTO_INCREMENT primary key is assigned by the database on insert.
     */
    public CountAppBean(int motion_id, int motion_shows, int motion_clicks, String channel) {
        this.motion_id = motion_id;
        this.motion_shows = motion_shows;
        this.motion_clicks = motion_clicks;
        this.channel = channel;
    }

    public int getAppid() {
        return appid;
    }

    public void setAppid(int appid) {
        this.appid = appid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(int channel_id) {
        this.channel_id = channel_id;
    }

    public int getMotion_id() {
        return motion_id;
    }

    public void setMotion_id(int motion_id) {
        this.motion_id = motion_id;
    }

    public int getMotion_shows() {
        return motion_shows;
    }

    public void setMotion_shows(int motion_shows) {
        this.motion_shows = motion_shows;
    }

    public int getMotion_clicks() {
        return motion_clicks;
    }

    public void setMotion_clicks(int motion_clicks) {
        this.motion_clicks = motion_clicks;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
