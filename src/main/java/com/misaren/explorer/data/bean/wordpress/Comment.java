/*
 * Carries one comment record: its author, content, like count and like flag, reply count, and the
 * user and ids it replies to. It serves both as an item in a multi-type list and as a Parcelable.
 * getItemType returns whatever setItemType last stored, so the adapter's layout choice depends on
 * the caller setting that value. writeToParcel and the Parcel constructor are a matched pair that
 * write and read sixteen data fields in one fixed order. CREATOR is the entry point Android uses
 * to rebuild instances from a Parcel.
 */
package com.misaren.explorer.data.bean.wordpress;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class Comment implements Parcelable, MultiItemEntity{
    public static final int TYPE_MY = 1;  // 我发的
    public static final int TYPE_OTHER = 2;  // 别人发的
    public static final int TYPE_MY_CHANNEL = 3;

    private int from_uid;

    private int likes;

    private int id;

    private String from_user_nickname;

    private String content;

    private String create_time;

    private String from_user_avatar;

    private int post_id;

    private int reply_count;
    /**
     * Defaults to 0, which is none of the TYPE_ constants above, until setItemType is called.
     */
    private int itemType;

    private int comment_id;
    /**
     * Like flag; in a Parcel it is stored as a single byte rather than a boolean.
     */
    private boolean thumbs_up;
    private String to_user_avatar;

    private String to_user_nickname;

    /**
     * The only way itemType gets a value; an item that never passes through here reports 0 from
     * getItemType.
     */
    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    /**
     * Reply-target fields, together with to_user_avatar and to_user_nickname; the ints stay 0 and
     * the strings stay null unless their setters run.
     */
    private int reply_type;
    private int reply_id;
    private int to_uid;

    public boolean isThumbs_up() {
        return thumbs_up;
    }

    public void setThumbs_up(boolean thumbs_up) {
        this.thumbs_up = thumbs_up;
    }

    public int getReply_count() {
        return reply_count;
    }

    public void setReply_count(int reply_count) {
        this.reply_count = reply_count;
    }

    public String getFrom_user_avatar() {
        return from_user_avatar;
    }

    public void setFrom_user_avatar(String from_user_avatar) {
        this.from_user_avatar = from_user_avatar;
    }

    public void setFrom_uid(int from_uid) {
        this.from_uid = from_uid;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setFrom_user_nickname(String from_user_nickname) {
        this.from_user_nickname = from_user_nickname;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public void setPost_id(int post_id) {
        this.post_id = post_id;
    }

    public int getFrom_uid() {
        return from_uid;
    }

    public int getLikes() {
        return likes;
    }

    public int getId() {
        return id;
    }

    public String getFrom_user_nickname() {
        return from_user_nickname;
    }

    public String getContent() {
        return content;
    }

    public String getCreate_time() {
        return create_time;
    }

    public int getPost_id() {
        return post_id;
    }

    public void setComment_id(int comment_id) {
        this.comment_id = comment_id;
    }

    public void setTo_user_avatar(String to_user_avatar) {
        this.to_user_avatar = to_user_avatar;
    }

    public void setTo_user_nickname(String to_user_nickname) {
        this.to_user_nickname = to_user_nickname;
    }

    public void setReply_type(int reply_type) {
        this.reply_type = reply_type;
    }

    public void setReply_id(int reply_id) {
        this.reply_id = reply_id;
    }

    public void setTo_uid(int to_uid) {
        this.to_uid = to_uid;
    }

    public int getComment_id() {
        return comment_id;
    }

    public String getTo_user_avatar() {
        return to_user_avatar;
    }

    public String getTo_user_nickname() {
        return to_user_nickname;
    }

    public int getReply_type() {
        return reply_type;
    }

    public int getReply_id() {
        return reply_id;
    }

    public int getTo_uid() {
        return to_uid;
    }

    /**
     * Returns the stored value without deriving it from any other field, unlike a computed item
     * type.
     */
    @Override
    public int getItemType() {
        return itemType;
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
     * Comment(Parcel) reads them. Adding, removing or swapping a field on one side only shifts
     * every later value into the wrong field. flags is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.from_uid);
        dest.writeInt(this.likes);
        dest.writeInt(this.id);
        dest.writeString(this.from_user_nickname);
        dest.writeString(this.content);
        dest.writeString(this.create_time);
        dest.writeString(this.from_user_avatar);
        dest.writeInt(this.post_id);
        dest.writeInt(this.reply_count);
        // The boolean is written as byte 1 or 0 and decoded in the constructor by comparing with
        // 0.
        dest.writeByte(this.thumbs_up ? (byte) 1 : (byte) 0);
        dest.writeInt(this.comment_id);
        dest.writeString(this.to_user_avatar);
        dest.writeString(this.to_user_nickname);
        dest.writeInt(this.reply_type);
        dest.writeInt(this.reply_id);
        dest.writeInt(this.to_uid);
    }

    /**
     * Leaves every field at its Java default (0, false, null) for setters to fill. Declaring the
     * protected Parcel constructor removes the implicit no-arg one, so this one must be written
     * out.
     */
    public Comment() {
    }

    /**
     * Reads the fields back in the same sequence writeToParcel wrote them; a string written as
     * null comes back as null.
     */
    protected Comment(Parcel in) {
        this.from_uid = in.readInt();
        this.likes = in.readInt();
        this.id = in.readInt();
        this.from_user_nickname = in.readString();
        this.content = in.readString();
        this.create_time = in.readString();
        this.from_user_avatar = in.readString();
        this.post_id = in.readInt();
        this.reply_count = in.readInt();
        // Any nonzero byte becomes true, so the 1/0 encoding above round-trips.
        this.thumbs_up = in.readByte() != 0;
        this.comment_id = in.readInt();
        this.to_user_avatar = in.readString();
        this.to_user_nickname = in.readString();
        this.reply_type = in.readInt();
        this.reply_id = in.readInt();
        this.to_uid = in.readInt();
    }

    /**
     * Android looks up this public static field by name when unparcelling Comment. newArray only
     * allocates an array of nulls of the requested size for typed array reads.
     */
    public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel source) {
            return new Comment(source);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };
}
