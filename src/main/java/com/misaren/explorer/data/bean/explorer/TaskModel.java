/*
 * Records one file download as a LiteOrm row: source URL, file name, target directory, planned and
 * final file paths, byte total and the downloader's own numeric id. The row's key is separate from
 * downloadId, so a lookup by the download engine's id must query that field rather than the key.
 */
package com.misaren.explorer.data.bean.explorer;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * 下载任务. Stored in LiteOrm and read ordered by "id DESC".
 */
@Table("TaskModel")
public class TaskModel {

    /**
     * LiteOrm assigns this key on insert; it has no link to downloadId.
     */
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    private int id;

    private int downloadId;     // FileDownloader id
    private String url;
    private String name;     // 文件名
    private String rootPath;     // 下载目录
    private String path;     // 预计保存路径
    /**
     * Null until setFilePath is called, so null marks a row whose final path is not written yet.
     */
    private String filePath;     // 实际保存路径, 下载完成后写入
    /**
     * A long, so sizes above Integer.MAX_VALUE (2,147,483,647 bytes, about 2 GiB) fit without
     * overflow.
     */
    private long totalBytes;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(int downloadId) {
        this.downloadId = downloadId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRootPath() {
        return rootPath;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }
}
