/*
 * Holds one activity-recommendation entry of ten fields and passes it between components as a
 * Parcelable. writeToParcel flattens the fields in a fixed sequence, and CREATOR builds a new
 * instance through the no-argument constructor and reads them back in that same sequence. The
 * getters and setters are plain, and toString prints every field.
 */
package com.selmerix.tiptop.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 首页的活动推荐（app/activity/list的一项）。点击后整条传给ActivityRecommendActivity，所以是
 * Parcelable；writeToParcel和CREATOR的字段顺序必须一致。
 */
public class HomePageActivityRecommend implements Parcelable {

    private int enable;
    private String create_time;
    private String end_time;
    private String title;
    private String url;         //活动页面的完整地址
    private String start_time;
    private String pic;         //图片的相对路径
    private int type;
    private int id;
    private String desc;

    /**
     * createFromParcel depends on this constructor; it leaves every int 0 and every string null
     * until set.
     */
    public HomePageActivityRecommend() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Ints and strings are interleaved, so swapping two writes of the same kind, such as title
        // and url, would fail nowhere and quietly put each value into the other field.
        dest.writeInt(this.enable);
        dest.writeString(this.create_time);
        dest.writeString(this.end_time);
        dest.writeString(this.title);
        dest.writeString(this.url);
        dest.writeString(this.start_time);
        dest.writeString(this.pic);
        // type is written before id, so type 2 and id 17 come back as type 2 and id 17 only
        // because CREATOR also reads type first.
        dest.writeInt(this.type);
        dest.writeInt(this.id);
        dest.writeString(this.desc);
    }

    public static final Parcelable.Creator<HomePageActivityRecommend> CREATOR = new Parcelable.Creator<HomePageActivityRecommend>() {
        @Override
        public HomePageActivityRecommend createFromParcel(Parcel in) {
            // The nested creator assigns the private fields directly instead of going through the
            // setters.
            HomePageActivityRecommend recommend = new HomePageActivityRecommend();
            recommend.enable = in.readInt();
            recommend.create_time = in.readString();
            recommend.end_time = in.readString();
            recommend.title = in.readString();
            recommend.url = in.readString();
            recommend.start_time = in.readString();
            recommend.pic = in.readString();
            recommend.type = in.readInt();
            recommend.id = in.readInt();
            recommend.desc = in.readString();
            return recommend;
        }

        @Override
        public HomePageActivityRecommend[] newArray(int size) {
            // Parcel uses this for typed arrays; it returns an array of the given size whose
            // entries are all null.
            return new HomePageActivityRecommend[size];
        }
    };

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public String toString() {
        // Prints each field under its own name, with strings in single quotes, so a null prints as
        // null.
        return "HomePageActivityRecommend{" +
                "enable=" + enable +
                ", create_time='" + create_time + '\'' +
                ", end_time='" + end_time + '\'' +
                ", title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", start_time='" + start_time + '\'' +
                ", pic='" + pic + '\'' +
                ", type=" + type +
                ", id=" + id +
                ", desc='" + desc + '\'' +
                '}';
    }
}
