/*
 * Records a version code together with the time it was noted, as a pair of fields with accessors.
 */
package com.misaren.explorer.data.bean.app;

import com.misaren.explorer.utils.TimeUtils;

public class AppUpdateRecord {

    /**
     * Both constructors assign version_code and time again, so these initial values never survive
     * construction.
     */
    private int version_code = 36; // 版本号
    private String time = TimeUtils.getNowadays(); // 时间

    /**
     * Stamps the record with the current time from TimeUtils.getNowadays.
     */
    public AppUpdateRecord(int version_code) {
        this.version_code = version_code;
        this.time = TimeUtils.getNowadays();
    }

    public AppUpdateRecord(int version_code, String time) {
        this.version_code = version_code;
        this.time = time;
    }

    public int getVersion_code() {
        return version_code;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
