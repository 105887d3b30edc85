/*
 * Plain data holder for an app package's numeric version code, version string, display name and
 * package identifier. It is filled through setters and read back through getters, and toString
 * prints all four fields for logging.
 */
package com.misaren.explorer.management.apk;

public class ApkInfo {

    /**
     * Integer version id, which stays 0 until setVerid is called.
     */
    private int verid;
    private String verstr;

    private String name;
    private String pkg;

    @Override
    public String toString() {
        return "ApkInfo{" +
                "verid=" + verid +
                ", verstr='" + verstr + '\'' +
                ", name='" + name + '\'' +
                ", pkg='" + pkg + '\'' +
                '}';
    }

    public int getVerid() {
        return verid;
    }

    public void setVerid(int verid) {
        this.verid = verid;
    }

    public String getVerstr() {
        return verstr;
    }

    public void setVerstr(String verstr) {
        this.verstr = verstr;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }
}
