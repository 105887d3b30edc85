/*
 * Holds three regex strings, two URLs, a create time, a local HTML file path and an update time,
 * and implements Parcelable so the object can be flattened into a Parcel and rebuilt through
 * CREATOR.
 */
package com.misaren.explorer.data.bean.explorer;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *  小说正则
 */
public class XsRegex implements Parcelable {

    private int id;
    private String regex_xs;
    private String regex_index;
    private String regex_next;
    private String html_url;
    private String js_url;
    private String create_time;
    /**
     * Only htmlFilePath gets an initial value; the Parcel constructor replaces it with whatever
     * value writeToParcel wrote.
     */
    private String htmlFilePath = "";
    private int updateTime;

    public XsRegex() {
    }

    public int getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(int updateTime) {
        this.updateTime = updateTime;
    }

    public String getHtmlFilePath() {
        return htmlFilePath;
    }

    public void setHtmlFilePath(String htmlFilePath) {
        this.htmlFilePath = htmlFilePath;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRegex_xs() {
        return regex_xs;
    }

    public void setRegex_xs(String regex_xs) {
        this.regex_xs = regex_xs;
    }

    public String getRegex_index() {
        return regex_index;
    }

    public void setRegex_index(String regex_index) {
        this.regex_index = regex_index;
    }

    public String getRegex_next() {
        return regex_next;
    }

    public void setRegex_next(String regex_next) {
        this.regex_next = regex_next;
    }

    public String getHtml_url() {
        return html_url;
    }

    public void setHtml_url(String html_url) {
        this.html_url = html_url;
    }

    public String getJs_url() {
        return js_url;
    }

    public void setJs_url(String js_url) {
        this.js_url = js_url;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, an int, seven strings, then
     * an int; adding or moving a field in one method without the other shifts every later value.
     */
    protected XsRegex(Parcel in) {
        id = in.readInt();
        regex_xs = in.readString();
        regex_index = in.readString();
        regex_next = in.readString();
        html_url = in.readString();
        js_url = in.readString();
        create_time = in.readString();
        htmlFilePath = in.readString();
        updateTime = in.readInt();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(regex_xs);
        dest.writeString(regex_index);
        dest.writeString(regex_next);
        dest.writeString(html_url);
        dest.writeString(js_url);
        dest.writeString(create_time);
        dest.writeString(htmlFilePath);
        dest.writeInt(updateTime);
    }

    /**
     * Android needs this public static CREATOR to rebuild XsRegex objects from a Parcel;
     * createFromParcel delegates to the protected Parcel constructor.
     */
    public static final Parcelable.Creator<XsRegex> CREATOR = new Parcelable.Creator<XsRegex>() {
        @Override
        public XsRegex createFromParcel(Parcel in) {
            return new XsRegex(in);
        }

        @Override
        public XsRegex[] newArray(int size) {
            // newArray returns an array of nulls of the requested size, for the framework to fill.
            return new XsRegex[size];
        }
    };
}
