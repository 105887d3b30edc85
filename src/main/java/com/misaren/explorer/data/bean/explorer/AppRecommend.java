/*
 * Holds one recommended app's name and icon URL in a plain mutable bean; the snake_case field name
 * icon_url is kept as the accessor names too.
 */
package com.misaren.explorer.data.bean.explorer;

/**
 * 推荐APP (api/apps/recapps).
 */
public class AppRecommend {

    private String name;
    private String icon_url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }
}
