/*
 * Represents one post record: text and keywords, the media source's name, avatar and description,
 * an optional video, a list of image URLs, view and comment counters, plus typeName, typeId and
 * isLastTime. For Gson, abstractX is bound to the JSON key abstract. getItemType derives a list
 * layout type from the number of images. writeToParcel and the Parcel constructor copy all
 * twenty-three fields in one fixed order so the object can be passed through Android Parcels.
 */
package com.misaren.explorer.data.bean.wordpress;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PostsBean implements Parcelable, MultiItemEntity {
    private String media_name;
    private String video_duration; //视频长度
    /**
     * abstract is a Java keyword and cannot name a field, so the field is abstractX and this
     * annotation makes Gson read and write it under the JSON key abstract.
     */
    @SerializedName("abstract")
    private String abstractX;
    private int views;
    private int category_id;
    private String media_desc;
    private String title;
    private int id;
    private String keywords;
    private String video_path;  //视频路径
    private  int media_id;
    private boolean has_video; //是否有视频
    private String create_time; //创建时间
    private String media_avatar;
    private String content;
    private String url;
    private int  timeline;
    private int comment_count;
    private String rowkey;

    /**
     * May be null; getItemType treats null as type 0 and otherwise branches on the list's size.
     */
    private List<String> images;

    private String typeName;
    private int typeId;

    /**
     * Set only by the boolean constructor, setLastTime or unparcelling; the no-arg constructor
     * leaves it false.
     */
    private boolean isLastTime;

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getMedia_name() {
        return media_name;
    }

    /**
     * Builds a bean with only isLastTime set. Every other field stays 0, false or null, so images
     * is null and getItemType returns 0 for such a bean.
     */
    public PostsBean(boolean isLastTime) {
        this.isLastTime = isLastTime;
    }

    public void setMedia_name(String media_name) {
        this.media_name = media_name;
    }

    public String getVideo_duration() {
        return video_duration;
    }

    public void setVideo_duration(String video_duration) {
        this.video_duration = video_duration;
    }

    public String getAbstractX() {
        return abstractX;
    }

    public void setAbstractX(String abstractX) {
        this.abstractX = abstractX;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public String getMedia_desc() {
        return media_desc;
    }

    public void setMedia_desc(String media_desc) {
        this.media_desc = media_desc;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getVideo_path() {
        return video_path;
    }

    public void setVideo_path(String video_path) {
        this.video_path = video_path;
    }

    public int getMedia_id() {
        return media_id;
    }

    public void setMedia_id(int media_id) {
        this.media_id = media_id;
    }

    public boolean isHas_video() {
        return has_video;
    }

    public void setHas_video(boolean has_video) {
        this.has_video = has_video;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getMedia_avatar() {
        return media_avatar;
    }

    public void setMedia_avatar(String media_avatar) {
        this.media_avatar = media_avatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getTimeline() {
        return timeline;
    }

    public void setTimeline(int timeline) {
        this.timeline = timeline;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public boolean isLastTime() {
        return isLastTime;
    }

    public void setLastTime(boolean lastTime) {
        isLastTime = lastTime;
    }

    public String getRowkey() {
        return rowkey;
    }

    public void setRowkey(String rowkey) {
        this.rowkey = rowkey;
    }

    /**
     * All-default instance. Because other constructors are declared, Java supplies no implicit
     * no-arg constructor, so this one has to be written out.
     */
    public PostsBean() {
    }

    /**
     * Maps the image count to a layout type. A null list gives 0, one or two images give 1, and
     * exactly three give 3. Any other size, for example 0 or 5, matches no case and keeps the
     * initial 0. No input yields 2.
     */
    @Override
    public int getItemType() {
        int type = 0;
        if (images == null) {
            return 0;
        } else {
            int size = images.size();
            switch (size) {
                case 1:
                case 2:
                    type = 1;
                    break;
                case 3:
                    type = 3;
                    break;
            }
        }
        return type;
    }

    /**
     * 0 tells Android the parcelled form holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A Parcel is read positionally, so these writes must stay in exactly the order
     * PostsBean(Parcel) reads them. A field added on one side only shifts every later value, for
     * instance turning typeId into the isLastTime byte. flags is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.media_name);
        dest.writeString(this.video_duration);
        dest.writeString(this.abstractX);
        dest.writeInt(this.views);
        dest.writeInt(this.category_id);
        dest.writeString(this.media_desc);
        dest.writeString(this.title);
        dest.writeInt(this.id);
        dest.writeString(this.keywords);
        dest.writeString(this.video_path);
        dest.writeInt(this.media_id);
        // Booleans are written as byte 1 or 0 and decoded in the constructor by comparing with 0.
        dest.writeByte(this.has_video ? (byte) 1 : (byte) 0);
        dest.writeString(this.create_time);
        dest.writeString(this.media_avatar);
        dest.writeString(this.content);
        dest.writeString(this.url);
        dest.writeInt(this.timeline);
        dest.writeInt(this.comment_count);
        // writeStringList records a null list distinctly from an empty one, and
        // createStringArrayList reads it back as null. This keeps getItemType's null branch valid
        // after unparcelling.
        dest.writeStringList(this.images);
        dest.writeString(this.typeName);
        dest.writeInt(this.typeId);
        // isLastTime and the other non-server fields are parcelled too, so a copy rebuilt from a
        // Parcel keeps them.
        dest.writeByte(this.isLastTime ? (byte) 1 : (byte) 0);
        dest.writeString(this.rowkey);
    }

    /**
     * Reads fields in the same sequence writeToParcel wrote them; strings and the image list come
     * back null when null was written.
     */
    protected PostsBean(Parcel in) {
        this.media_name = in.readString();
        this.video_duration = in.readString();
        this.abstractX = in.readString();
        this.views = in.readInt();
        this.category_id = in.readInt();
        this.media_desc = in.readString();
        this.title = in.readString();
        this.id = in.readInt();
        this.keywords = in.readString();
        this.video_path = in.readString();
        this.media_id = in.readInt();
        this.has_video = in.readByte() != 0;
        this.create_time = in.readString();
        this.media_avatar = in.readString();
        this.content = in.readString();
        this.url = in.readString();
        this.timeline = in.readInt();
        this.comment_count = in.readInt();
        // Creates a new ArrayList from the Parcel, so the rebuilt bean never shares the original's
        // list object.
        this.images = in.createStringArrayList();
        this.typeName = in.readString();
        this.typeId = in.readInt();
        this.isLastTime = in.readByte() != 0;
        this.rowkey = in.readString();
    }

    /**
     * Android looks up this public static field by name when unparcelling PostsBean. newArray only
     * allocates an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<PostsBean> CREATOR = new Parcelable.Creator<PostsBean>() {
        @Override
        public PostsBean createFromParcel(Parcel source) {
            return new PostsBean(source);
        }

        @Override
        public PostsBean[] newArray(int size) {
            return new PostsBean[size];
        }
    };
}
