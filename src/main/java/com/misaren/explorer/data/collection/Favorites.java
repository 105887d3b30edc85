/*
 * Holds one favorite record as plain fields: the record's own id, the ids of the user and the
 * collected post, a nested PostBean with the post's full details, and the time it was collected.
 * Field names use the same snake_case keys as the JSON, so Gson's default field mapping fills them
 * directly, with an annotation only where a key is a Java keyword. Every accessor just reads or
 * writes its field, with no validation, defaulting or derived state, so unset numbers stay 0 and
 * unset references stay null.
 */
package com.misaren.explorer.data.collection;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 收藏数据
 */

public class Favorites {

    /**
     * Id of the favorite record itself, held apart from post_id and from the nested post's id.
     */
    private int id;
    private int user_id;
    /**
     * Id of the collected post, stored next to the nested post; nothing in this class keeps the
     * two in agreement.
     */
    private int post_id;
    private PostBean post;
    /**
     * Kept as the raw string it arrives as; no date parsing or formatting is done here.
     */
    private String collect_time;

    public void setId(int id) {
        this.id = id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setPost_id(int post_id) {
        this.post_id = post_id;
    }

    public void setPost(PostBean post) {
        this.post = post;
    }

    public void setCollect_time(String collect_time) {
        this.collect_time = collect_time;
    }

    public int getId() {
        return id;
    }

    public int getUser_id() {
        return user_id;
    }

    public int getPost_id() {
        return post_id;
    }

    public PostBean getPost() {
        return post;
    }

    public String getCollect_time() {
        return collect_time;
    }

    /**
     * Nested model for the collected post, filled field by field by Gson or the setters; no field
     * depends on another.
     */
    public static class PostBean {

        private int id;
        private String media_name;
        private String media_avatar;
        private String url;
        private String content;
        private String media_desc;
        private int category_id;
        private String video_path;
        /**
         * Counters are primitives, so a key missing from the input leaves them at 0 rather than
         * null.
         */
        private int views;
        private int comment_count;
        /**
         * Primitive flag, so getHas_video() returns false when the key was absent, the same as an
         * explicit false.
         */
        private boolean has_video;
        private String title;
        private String keywords;
        private String create_time;
        private int media_id;
        /**
         * abstract is a reserved word in Java, so the field needs another name and this annotation
         * binds it to the JSON key abstract.
         */
        @SerializedName("abstract")
        private String abstractX;
        private int timeline;
        /**
         * Duration is held as text, unlike the numeric counters, and is passed on unparsed.
         */
        private String video_duration;
        private List<String> images;

        public void setId(int id) {
            this.id = id;
        }

        public void setMedia_name(String media_name) {
            this.media_name = media_name;
        }

        public void setMedia_avatar(String media_avatar) {
            this.media_avatar = media_avatar;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setMedia_desc(String media_desc) {
            this.media_desc = media_desc;
        }

        public void setCategory_id(int category_id) {
            this.category_id = category_id;
        }

        public void setVideo_path(String video_path) {
            this.video_path = video_path;
        }

        public void setViews(int views) {
            this.views = views;
        }

        public void setComment_count(int comment_count) {
            this.comment_count = comment_count;
        }

        public void setHas_video(boolean has_video) {
            this.has_video = has_video;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setKeywords(String keywords) {
            this.keywords = keywords;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public void setMedia_id(int media_id) {
            this.media_id = media_id;
        }

        public void setAbstractX(String abstractX) {
            this.abstractX = abstractX;
        }

        public void setTimeline(int timeline) {
            this.timeline = timeline;
        }

        public void setVideo_duration(String video_duration) {
            this.video_duration = video_duration;
        }

        /**
         * Stores the caller's list reference, not a copy.
         */
        public void setImages(List<String> images) {
            this.images = images;
        }

        public int getId() {
            return id;
        }

        public String getMedia_name() {
            return media_name;
        }

        public String getMedia_avatar() {
            return media_avatar;
        }

        public String getUrl() {
            return url;
        }

        public String getContent() {
            return content;
        }

        public String getMedia_desc() {
            return media_desc;
        }

        public int getCategory_id() {
            return category_id;
        }

        public String getVideo_path() {
            return video_path;
        }

        public int getViews() {
            return views;
        }

        public int getComment_count() {
            return comment_count;
        }

        public boolean getHas_video() {
            return has_video;
        }

        public String getTitle() {
            return title;
        }

        public String getKeywords() {
            return keywords;
        }

        public String getCreate_time() {
            return create_time;
        }

        public int getMedia_id() {
            return media_id;
        }

        public String getAbstractX() {
            return abstractX;
        }

        public int getTimeline() {
            return timeline;
        }

        public String getVideo_duration() {
            return video_duration;
        }

        /**
         * Returns the stored list itself, so changes made through it show in this object; it is
         * null when no images were set.
         */
        public List<String> getImages() {
            return images;
        }
    }
}
