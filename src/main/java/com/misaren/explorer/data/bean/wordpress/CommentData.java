/*
 * Holds one comment record as plain fields with getters and setters: the same author, content,
 * like and reply-count data as Comment, plus pk, url and the f_ fields. Unlike Comment it is
 * neither Parcelable nor a list item type. It adds a toString that prints every field in
 * declaration order.
 */
package com.misaren.explorer.data.bean.wordpress;

public class CommentData {

    /**
     * Ints default to 0, thumbs_up to false and strings to null until their setters are called;
     * nothing here checks or normalises values.
     */
    private int id;
    private boolean thumbs_up;
    private int from_uid;
    private String from_user_nickname;
    private String content;
    private int post_id;
    private String from_user_avatar;
    private String create_time;
    private int likes;
    private int reply_count;
    private String pk;
    private String url;
    private int f_id;
    /**
     * Declared as Object, so setF_con accepts any value, and toString prints it through that
     * value's own toString, or as null.
     */
    private Object f_con;
    private int f_uid;
    private String f_uname;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isThumbs_up() {
        return thumbs_up;
    }

    public void setThumbs_up(boolean thumbs_up) {
        this.thumbs_up = thumbs_up;
    }

    public int getFrom_uid() {
        return from_uid;
    }

    public void setFrom_uid(int from_uid) {
        this.from_uid = from_uid;
    }

    public String getFrom_user_nickname() {
        return from_user_nickname;
    }

    public void setFrom_user_nickname(String from_user_nickname) {
        this.from_user_nickname = from_user_nickname;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getPost_id() {
        return post_id;
    }

    public void setPost_id(int post_id) {
        this.post_id = post_id;
    }

    public String getFrom_user_avatar() {
        return from_user_avatar;
    }

    public void setFrom_user_avatar(String from_user_avatar) {
        this.from_user_avatar = from_user_avatar;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getReply_count() {
        return reply_count;
    }

    public void setReply_count(int reply_count) {
        this.reply_count = reply_count;
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getF_id() {
        return f_id;
    }

    public void setF_id(int f_id) {
        this.f_id = f_id;
    }

    public Object getF_con() {
        return f_con;
    }

    public void setF_con(Object f_con) {
        this.f_con = f_con;
    }

    public int getF_uid() {
        return f_uid;
    }

    public void setF_uid(int f_uid) {
        this.f_uid = f_uid;
    }

    public String getF_uname() {
        return f_uname;
    }

    public void setF_uname(String f_uname) {
        this.f_uname = f_uname;
    }

    /**
     * String fields are wrapped in single quotes and the others are not. A null string therefore
     * prints as 'null', for example pk='null', which looks the same as a string holding that text.
     * f_con is printed unquoted whatever its runtime type.
     */
    @Override
    public String toString() {
        return "CommentData{" +
                "id=" + id +
                ", thumbs_up=" + thumbs_up +
                ", from_uid=" + from_uid +
                ", from_user_nickname='" + from_user_nickname + '\'' +
                ", content='" + content + '\'' +
                ", post_id=" + post_id +
                ", from_user_avatar='" + from_user_avatar + '\'' +
                ", create_time='" + create_time + '\'' +
                ", likes=" + likes +
                ", reply_count=" + reply_count +
                ", pk='" + pk + '\'' +
                ", url='" + url + '\'' +
                ", f_id=" + f_id +
                ", f_con=" + f_con +
                ", f_uid=" + f_uid +
                ", f_uname='" + f_uname + '\'' +
                '}';
    }
}
