package com.misaren.explorer.data.bean.explorer;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * 小说 (api/user/XSList, XSUpdate). Stored in LiteOrm; rows are matched by the "url" column.
 * isRecent marks a recently read book rather than a collected one; isUpload marks one to send
 * to the server when the user logs in.
 */
@Table("Fiction")
public class Fiction {

    @PrimaryKey(AssignType.AUTO_INCREMENT)
    private int id;

    private String title;

    @Column("url")
    private String url;

    private String image;
    private boolean isUpload;
    private boolean isRecent;

    public Fiction(String title, String url, boolean isUpload, boolean isRecent) {
        this.title = title;
        this.url = url;
        this.isUpload = isUpload;
        this.isRecent = isRecent;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isUpload() {
        return isUpload;
    }

    public void setUpload(boolean isUpload) {
        this.isUpload = isUpload;
    }

    public boolean isRecent() {
        return isRecent;
    }

    public void setRecent(boolean isRecent) {
        this.isRecent = isRecent;
    }
}
