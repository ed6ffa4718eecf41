/*
 * Carries one order's display data: a package name, an integer status, an order number, creation
 * and completion time strings, an avatar string and three logistics strings. It is Parcelable:
 * writeToParcel writes the nine fields in declaration order, and the CREATOR reads them back in
 * that same order into an object made by the no-argument constructor. Adding or moving a field
 * therefore means editing both in step. The constructors, getters and setters only store and
 * return values.
 */
package com.selmerix.tiptop.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Logistics implements Parcelable {
    private String package_name; //套餐名称
    private int order_status;
    private String order_num;
    private String create_time;
    private String order_time_complete;
    private String avatar;
    private String order_logistics_code;
    private String order_logistics_num;
    private String order_logistics_company;

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.package_name);
        // order_status is the only int and is written second, so createFromParcel reads it second
        // with readInt. A type or order mismatch would misalign all the strings that follow.
        dest.writeInt(this.order_status);
        dest.writeString(this.order_num);
        dest.writeString(this.create_time);
        dest.writeString(this.order_time_complete);
        dest.writeString(this.avatar);
        dest.writeString(this.order_logistics_code);
        dest.writeString(this.order_logistics_num);
        // This is the last value in the parcel, and the matching readString in the creator is also
        // last.
        dest.writeString(this.order_logistics_company);
    }

    public static final Parcelable.Creator<Logistics> CREATOR = new Parcelable.Creator<Logistics>() {
        @Override
        public Logistics createFromParcel(Parcel in) {
            // Relies on the public no-argument constructor, then assigns each field directly from
            // the parcel.
            Logistics logistics = new Logistics();
            logistics.package_name = (in.readString());
            logistics.order_status = (in.readInt());
            logistics.order_num = (in.readString());
            logistics.create_time = (in.readString());
            logistics.order_time_complete = (in.readString());
            logistics.avatar = (in.readString());
            logistics.order_logistics_code = (in.readString());
            logistics.order_logistics_num = (in.readString());
            logistics.order_logistics_company = (in.readString());
            return logistics;
        }

        @Override
        public Logistics[] newArray(int size) {
            // The framework uses this to size arrays when unparcelling lists; entries start null.
            return new Logistics[size];
        }
    };

    /**
     * Needed by the CREATOR, which builds an empty object and then fills it from the parcel.
     */
    public Logistics() {
    }

    /**
     * Sets eight of the nine fields. order_logistics_company stays null here and is filled only by
     * its setter or by the parcel CREATOR.
     */
    public Logistics(String package_name, int order_status, String order_num, String create_time, String order_time_complete, String avatar, String order_logistics_code, String order_logistics_num) {
        this.package_name = package_name;
        this.order_status = order_status;
        this.order_num = order_num;
        this.create_time = create_time;
        this.order_time_complete = order_time_complete;
        this.avatar = avatar;
        this.order_logistics_code = order_logistics_code;
        this.order_logistics_num = order_logistics_num;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public int getOrder_status() {
        return order_status;
    }

    public void setOrder_status(int order_status) {
        this.order_status = order_status;
    }

    public String getOrder_num() {
        return order_num;
    }

    public void setOrder_num(String order_num) {
        this.order_num = order_num;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getOrder_time_complete() {
        return order_time_complete;
    }

    public void setOrder_time_complete(String order_time_complete) {
        this.order_time_complete = order_time_complete;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getOrder_logistics_code() {
        return order_logistics_code;
    }

    public void setOrder_logistics_code(String order_logistics_code) {
        this.order_logistics_code = order_logistics_code;
    }

    public String getOrder_logistics_num() {
        return order_logistics_num;
    }

    public void setOrder_logistics_num(String order_logistics_num) {
        this.order_logistics_num = order_logistics_num;
    }

    public String getOrder_logistics_company() {
        return order_logistics_company;
    }

    public void setOrder_logistics_company(String order_logistics_company) {
        this.order_logistics_company = order_logistics_company;
    }

    @Override
    public String toString() {
        return "Logistics{" +
                "package_name='" + package_name + '\'' +
                ", order_status=" + order_status +
                ", order_num='" + order_num + '\'' +
                ", create_time='" + create_time + '\'' +
                ", order_time_complete='" + order_time_complete + '\'' +
                ", avatar='" + avatar + '\'' +
                ", order_logistics_code='" + order_logistics_code + '\'' +
                ", order_logistics_num='" + order_logistics_num + '\'' +
                '}';
    }
}
