/*
 * Holds one category title and travels as a Parcelable: the three-argument constructor sets all
 * fields at once, writeToParcel writes id and index as ints and then name, and CREATOR reads them
 * back into a fresh instance.
 */
package com.selmerix.tiptop.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 呱呱天地的资讯分类标题（app/news/type/list的一项）。作为参数传给每个分类页面，所以是Parcelable。
 * writeToParcel和CREATOR必须按同样的顺序读写id、index、name。
 */
public class TipTopWorld_Title implements Parcelable {

    private int id;
    private int index;
    private String name;

    public TipTopWorld_Title() {
    }

    /**
     * Stores the arguments as given; name may be null and is then written to the parcel as a null
     * string.
     */
    public TipTopWorld_Title(int id, int index, String name) {
        this.id = id;
        this.index = index;
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.index);
        dest.writeString(this.name);
    }

    public static final Parcelable.Creator<TipTopWorld_Title> CREATOR = new Parcelable.Creator<TipTopWorld_Title>() {
        @Override
        public TipTopWorld_Title createFromParcel(Parcel in) {
            // Uses the no-argument constructor rather than the three-argument one and fills the
            // private fields directly.
            TipTopWorld_Title title = new TipTopWorld_Title();
            title.id = in.readInt();
            title.index = in.readInt();
            title.name = in.readString();
            return title;
        }

        @Override
        public TipTopWorld_Title[] newArray(int size) {
            // Slots start null.
            return new TipTopWorld_Title[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
