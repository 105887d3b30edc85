/*
 * Carries only a file name, in a plain bean with one getter and one setter.
 */
package com.misaren.explorer.data.bean.explorer;

/**
 * 下载文件信息 (from AppUtils.getFileMsg).
 */
public class DownloadFileMsg {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
