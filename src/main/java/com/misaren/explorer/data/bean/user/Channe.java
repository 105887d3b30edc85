package com.misaren.explorer.data.bean.user;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

/**
 * 频道 (a news or video tab). Saved as JSON in preferences and passed in a Bundle, so it is
 * Serializable. itemType tells the channel editor which row kind it is: 1 and 2 are the two
 * headers, the dialog sets the others.
 */
public class Channe implements Serializable, MultiItemEntity {

    public String Title;        //  标题
    public String TitleCode;    //  频道代码
    private int itemType;

    public Channe(String title, String titleCode) {
        this.Title = title;
        this.TitleCode = titleCode;
    }

    public Channe(int itemType, String title, String titleCode) {
        this.itemType = itemType;
        this.Title = title;
        this.TitleCode = titleCode;
    }

    public String getTitleCode() {
        return TitleCode;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
