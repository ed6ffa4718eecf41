/*
 * Carries one notice between Android components: writeToParcel flattens the five fields, CREATOR
 * rebuilds a new instance from them, and the getters and setters give plain mutable access.
 */
package com.selmerix.tiptop.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One notice (message_type 2) from app/notice/list, passed as a Parcelable. message holds the
 * server's "desc". writeToParcel and createFromParcel list the fields in the same order.
 */
public class Mine_Message_Notice implements Parcelable {
    private int id;
    private String title;
    private String message;
    private String img;
    private String createTime;

    public Mine_Message_Notice() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes id as an int and then the four strings; createFromParcel must read them in this
        // order, or an int would be read where a string was written.
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.message);
        dest.writeString(this.img);
        dest.writeString(this.createTime);
    }

    /**
     * Android looks this field up by the name CREATOR when unparceling, so it must stay public,
     * static and named so.
     */
    public static final Parcelable.Creator<Mine_Message_Notice> CREATOR = new Parcelable.Creator<Mine_Message_Notice>() {
        @Override
        public Mine_Message_Notice createFromParcel(Parcel in) {
            // Fields are assigned directly, which the anonymous creator may do because it is
            // nested in this class.
            Mine_Message_Notice notice = new Mine_Message_Notice();
            notice.id = (in.readInt());
            notice.title = (in.readString());
            notice.message = (in.readString());
            notice.img = (in.readString());
            notice.createTime = (in.readString());
            return notice;
        }

        @Override
        public Mine_Message_Notice[] newArray(int size) {
            return new Mine_Message_Notice[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
