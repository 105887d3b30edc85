/*
 * Models one follow record linking a user to a followed media source, and implements Parcelable so
 * it can be passed through Android Parcels such as Intent extras or Bundles. The nested MediaBean,
 * with the media's id, avatar, name and description, is Parcelable too, so Follows writes it as a
 * nested parcelable. Each writeToParcel and its matching Parcel constructor must handle the same
 * fields in the same order and with the same types. The CREATOR fields are what Android calls to
 * rebuild single instances and arrays.
 */
package com.misaren.explorer.data.collection;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 关注数据
 */

public class Follows implements Parcelable {

    private int id;
    private int media_id;
    private int user_id;
    private MediaBean media;
    private String follow_time;

    public void setId(int id) {
        this.id = id;
    }

    public void setMedia_id(int media_id) {
        this.media_id = media_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setMedia(MediaBean media) {
        this.media = media;
    }

    public void setFollow_time(String follow_time) {
        this.follow_time = follow_time;
    }

    public int getId() {
        return id;
    }

    public int getMedia_id() {
        return media_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public MediaBean getMedia() {
        return media;
    }

    public String getFollow_time() {
        return follow_time;
    }

    /**
     * Parceled as id, avatar, name and description, in that order.
     */
    public static class MediaBean implements Parcelable {

        private int id;
        private String avatar;
        private String name;
        private String description;

        public void setId(int id) {
            this.id = id;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public int getId() {
            return id;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order is one int and then three strings; the Parcel constructor below must
            // read in exactly this order, or values shift into the wrong fields.
            dest.writeInt(this.id);
            dest.writeString(this.avatar);
            dest.writeString(this.name);
            dest.writeString(this.description);
        }

        /**
         * Public no-arg constructor, so a MediaBean can be built without a Parcel and filled
         * through the setters.
         */
        public MediaBean() {
        }

        protected MediaBean(Parcel in) {
            this.id = in.readInt();
            this.avatar = in.readString();
            this.name = in.readString();
            this.description = in.readString();
        }

        public static final Creator<MediaBean> CREATOR = new Creator<MediaBean>() {
            @Override
            public MediaBean createFromParcel(Parcel source) {
                return new MediaBean(source);
            }

            @Override
            public MediaBean[] newArray(int size) {
                return new MediaBean[size];
            }
        };
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.media_id);
        dest.writeInt(this.user_id);
        // writeParcelable records the class name before the fields, and it also accepts a null
        // media.
        dest.writeParcelable(this.media, flags);
        dest.writeString(this.follow_time);
    }

    protected Follows(Parcel in) {
        // Reads in the order writeToParcel wrote: three ints, then the media, then follow_time.
        this.id = in.readInt();
        this.media_id = in.readInt();
        this.user_id = in.readInt();
        // The class loader lets readParcelable resolve the recorded MediaBean class name; a media
        // written as null comes back as null.
        this.media = in.readParcelable(MediaBean.class.getClassLoader());
        this.follow_time = in.readString();
    }

    public static final Creator<Follows> CREATOR = new Creator<Follows>() {
        @Override
        public Follows createFromParcel(Parcel source) {
            return new Follows(source);
        }

        @Override
        public Follows[] newArray(int size) {
            return new Follows[size];
        }
    };
}
