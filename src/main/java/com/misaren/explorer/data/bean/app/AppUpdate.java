/*
 * Describes an available app update: a version name and code, an apk_url for the package, a
 * must_update flag and a create time, all filled only through setters since there is no
 * constructor with arguments.
 */
package com.misaren.explorer.data.bean.app;

public class AppUpdate {

    private int id;
    private String description;
    private String version_name;
    private int version_code;
    private String apk_url;
    private boolean must_update;
    /**
     * create_time stays a String here; nothing in this class parses it.
     */
    private String create_time;

    /**
     * isMust_update and getMust_update both return the same must_update field, so either accessor
     * name reads the same value.
     */
    public boolean isMust_update() {
        return must_update;
    }

    public String getVersion_name() {
        return version_name;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setMust_update(boolean must_update) {
        this.must_update = must_update;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }

    public void setApk_url(String apk_url) {
        this.apk_url = apk_url;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCreate_time() {
        return create_time;
    }

    public boolean getMust_update() {
        return must_update;
    }

    public int getVersion_code() {
        return version_code;
    }

    public String getApk_url() {
        return apk_url;
    }

    public int getId() {
        return id;
    }
}
