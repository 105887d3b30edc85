/*
 * Persists one saved web page as a LiteOrm row, keeping its title and URL together with a flag
 * that says whether it has been sent on; every field is read and written through plain getters and
 * setters.
 */
package com.misaren.explorer.data.bean.explorer;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * 网页收藏 (api/user/CollectList, uploaded to addCollectLists). Stored in LiteOrm.
 * isUpload is the string "true" or "false".
 */
@Table("CollectionBean")
public class CollectionBean {

    @PrimaryKey(AssignType.AUTO_INCREMENT)
    private int id;

    private String title;
    private String url;

    @Column("isUpload")
    private String isUpload;     // 是否已上传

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

    public String getIsUpload() {
        return isUpload;
    }

    public void setIsUpload(String isUpload) {
        this.isUpload = isUpload;
    }
}
