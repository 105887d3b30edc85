/*
 * LiteOrm table row that names one package with an update available.
 */
package com.misaren.explorer.data.bean.app;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * 可更新的应用 (api/apps/GetUpdateAPPS). Stored in LiteOrm; only pkg is read.
 */
@Table("UpdateApps")
public class UpdateApps {

    /**
     * The primary key, which LiteOrm assigns by auto-increment.
     */
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    private int id;

    private String pkg;     // 包名

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }
}
