/*
 * Maps one row of the LiteOrm table BookmarkCounts, pairing a bookmark_id with an opens counter
 * under an auto-incremented row id.
 */
package com.misaren.explorer.data.bean.explorer;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.annotation.Unique;
import com.litesuits.orm.db.enums.AssignType;

/**
 *  书签访问次数
 */
@Table("BookmarkCounts")
public class BookmarkCounts {

    /**
     * AUTO_INCREMENT lets the database assign id on insert, which is why the constructor leaves it
     * at 0.
     */
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    private int id;

    /**
     * The unique constraint means the table holds at most one counter per bookmark.
     */
    @Column(value = "bookmark_id")
    @Unique
    private int bookmark_id;

    @Column(value = "opens")
    private int opens;     //  打开书签次数

    public BookmarkCounts(int bookmark_id, int opens) {
        this.bookmark_id = bookmark_id;
        this.opens = opens;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setBookmark_id(int bookmark_id) {
        this.bookmark_id = bookmark_id;
    }

    public void setOpens(int opens) {
        this.opens = opens;
    }

    public int getId() {
        return id;
    }

    public int getBookmark_id() {
        return bookmark_id;
    }

    public int getOpens() {
        return opens;
    }
}
