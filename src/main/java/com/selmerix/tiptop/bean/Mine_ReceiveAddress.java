/*
 * Carries one receiving address between screens: writeToParcel flattens the nine fields in
 * declaration order, CREATOR rebuilds a fresh instance by reading them back in that order, and the
 * getters and setters give plain mutable access.
 */
package com.selmerix.tiptop.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One receiving address from account/address/operation, passed to ChangeAndAddReceipt as a
 * Parcelable. defaults is 0 for the default address. writeToParcel and createFromParcel list the
 * fields in the same order.
 */
public class Mine_ReceiveAddress implements Parcelable {
    private int id;
    private String tag;//标签：家、公司
    private String details;//详细地址
    /**
     * An int that is never set is 0, so an instance built with the implicit no-argument
     * constructor counts as the default address unless setDefaults is called.
     */
    private int defaults;//0为默认地址
    private String area;
    private String city;
    private String province;
    private String addressee;//收货人
    private String tel;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Ints and strings are interleaved here (id, two strings, defaults, five strings), so
        // moving one write without the matching read shifts every later field and makes defaults
        // be read from string data.
        dest.writeInt(this.id);
        dest.writeString(this.tag);
        dest.writeString(this.details);
        dest.writeInt(this.defaults);
        dest.writeString(this.area);
        dest.writeString(this.city);
        dest.writeString(this.province);
        dest.writeString(this.addressee);
        dest.writeString(this.tel);
    }

    /**
     * Must stay public static final and named CREATOR for Android to find it when unparceling.
     */
    public static final Parcelable.Creator<Mine_ReceiveAddress> CREATOR = new Parcelable.Creator<Mine_ReceiveAddress>() {
        @Override
        public Mine_ReceiveAddress createFromParcel(Parcel in) {
            // No constructor is declared, so this uses the implicit public one and assigns the
            // private fields directly from within the class.
            Mine_ReceiveAddress receiveAddress = new Mine_ReceiveAddress();
            receiveAddress.id = (in.readInt());
            receiveAddress.tag = (in.readString());
            receiveAddress.details = (in.readString());
            receiveAddress.defaults = (in.readInt());
            receiveAddress.area = (in.readString());
            receiveAddress.city = (in.readString());
            receiveAddress.province = (in.readString());
            receiveAddress.addressee = (in.readString());
            receiveAddress.tel = (in.readString());
            return receiveAddress;
        }

        @Override
        public Mine_ReceiveAddress[] newArray(int size) {
            // Returns a new array whose slots are all null.
            return new Mine_ReceiveAddress[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public int getDefaults() {
        return defaults;
    }

    public void setDefaults(int defaults) {
        this.defaults = defaults;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getAddressee() {
        return addressee;
    }

    public void setAddressee(String addressee) {
        this.addressee = addressee;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
