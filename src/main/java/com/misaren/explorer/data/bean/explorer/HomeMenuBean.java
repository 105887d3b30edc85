package com.misaren.explorer.data.bean.explorer;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One entry of the home menu grid (HomeMenuAdapter, item type 2): a name and two drawable ids,
 * icon[0] unchecked and icon[1] checked.
 */
public class HomeMenuBean implements MultiItemEntity {
    public static final int TYPE_MENU = 2;

    private String name;
    private int[] icon;
    private boolean check;

    public HomeMenuBean(String name, int[] icon) {
        this.name = name;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public int[] getIcon() {
        return icon;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    @Override
    public int getItemType() {
        return TYPE_MENU;
    }
}
