package com.selmerix.tiptop.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One store of the vendor/list reply. selected is not part of the reply: it marks the store
 * picked in the store list. Parcelable, so it can travel in an Intent or Bundle.
 */
public class StoreBean implements Parcelable {

    private int id;
    private String name;
    private String address;
    // Distance from the user in metres, as the server sends it.
    private String distance;
    private boolean selected;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getDistance() {
        return distance;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads the same fields in the same order.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.address);
        dest.writeString(this.distance);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    public StoreBean() {
    }

    protected StoreBean(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.address = in.readString();
        this.distance = in.readString();
        this.selected = in.readByte() != 0;
    }

    public static final Parcelable.Creator<StoreBean> CREATOR = new Parcelable.Creator<StoreBean>() {
        @Override
        public StoreBean createFromParcel(Parcel source) {
            return new StoreBean(source);
        }

        @Override
        public StoreBean[] newArray(int size) {
            return new StoreBean[size];
        }
    };
}
