/*
 * Holds the details of one commodity (names, ids, vendor data, times, image paths, stock, price,
 * description) and lets Android pass it between components through a Parcel. The getters and
 * setters only read and write the private fields. writeToParcel flattens every field in a fixed
 * order, and the Parcel constructor reads them back in that same order. CREATOR is the hook
 * Android uses to call that constructor, so all three must change together when a field is added,
 * removed or reordered.
 */
package com.selmerix.tiptop.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CommodityDetailBean implements Parcelable{

    private String product_name;
    private int vendor_id;
    private int product_id;
    private String end_time;
    /**
     * Kept as a primitive boolean, so an unset bean reads as false, and it travels through the
     * Parcel as a single byte.
     */
    private boolean presell;
    private String logo_path;
    private String vendor_name;
    private String expect_reach_time;
    private String pic_path;
    /**
     * An int with no range check: a setter or a Parcel can hand it any value, negatives included.
     */
    private int left_inventory;
    /**
     * A double, so the price is carried in binary floating point and sent through the Parcel as
     * one 8-byte value.
     */
    private double real_price;
    private String description;
    private String vendor_address;

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public int getVendor_id() {
        return vendor_id;
    }

    public void setVendor_id(int vendor_id) {
        this.vendor_id = vendor_id;
    }

    public int getProduct_id() {
        return product_id;
    }

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public boolean isPresell() {
        return presell;
    }

    public void setPresell(boolean presell) {
        this.presell = presell;
    }

    public String getLogo_path() {
        return logo_path;
    }

    public void setLogo_path(String logo_path) {
        this.logo_path = logo_path;
    }

    public String getVendor_name() {
        return vendor_name;
    }

    public void setVendor_name(String vendor_name) {
        this.vendor_name = vendor_name;
    }

    public String getExpect_reach_time() {
        return expect_reach_time;
    }

    public void setExpect_reach_time(String expect_reach_time) {
        this.expect_reach_time = expect_reach_time;
    }

    public String getPic_path() {
        return pic_path;
    }

    public void setPic_path(String pic_path) {
        this.pic_path = pic_path;
    }

    public int getLeft_inventory() {
        return left_inventory;
    }

    public void setLeft_inventory(int left_inventory) {
        this.left_inventory = left_inventory;
    }

    public double getReal_price() {
        return real_price;
    }

    public void setReal_price(double real_price) {
        this.real_price = real_price;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVendor_address() {
        return vendor_address;
    }

    public void setVendor_address(String vendor_address) {
        this.vendor_address = vendor_address;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the contract with the Parcel constructor below. Parcel values
        // carry no names, so swapping two writes of the same type would silently swap those fields
        // on the other side.
        dest.writeString(this.product_name);
        dest.writeInt(this.vendor_id);
        dest.writeInt(this.product_id);
        dest.writeString(this.end_time);
        // Parcel is given a byte here: true is written as 1 and false as 0.
        dest.writeByte(this.presell ? (byte) 1 : (byte) 0);
        dest.writeString(this.logo_path);
        dest.writeString(this.vendor_name);
        dest.writeString(this.expect_reach_time);
        dest.writeString(this.pic_path);
        dest.writeInt(this.left_inventory);
        dest.writeDouble(this.real_price);
        dest.writeString(this.description);
        dest.writeString(this.vendor_address);
    }

    /**
     * The no-argument constructor leaves every String null, every int 0, presell false and
     * real_price 0.0 until the setters fill them.
     */
    public CommodityDetailBean() {
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them. A field read out of
     * step would take another field's bytes, so an int would end up read where a String was
     * written.
     */
    protected CommodityDetailBean(Parcel in) {
        this.product_name = in.readString();
        this.vendor_id = in.readInt();
        this.product_id = in.readInt();
        this.end_time = in.readString();
        // Any nonzero byte counts as true, so the 1 written for true comes back as true.
        this.presell = in.readByte() != 0;
        this.logo_path = in.readString();
        this.vendor_name = in.readString();
        this.expect_reach_time = in.readString();
        this.pic_path = in.readString();
        this.left_inventory = in.readInt();
        this.real_price = in.readDouble();
        this.description = in.readString();
        this.vendor_address = in.readString();
    }

    /**
     * Android finds this static field by the name CREATOR through reflection when it rebuilds the
     * bean from a Parcel, so the field must stay public, static and named exactly this.
     */
    public static final Parcelable.Creator<CommodityDetailBean> CREATOR = new Parcelable.Creator<CommodityDetailBean>() {
        @Override
        public CommodityDetailBean createFromParcel(Parcel source) {
            return new CommodityDetailBean(source);
        }

        @Override
        public CommodityDetailBean[] newArray(int size) {
            // Only allocates the array: every slot starts as null, and Android fills the slots
            // itself.
            return new CommodityDetailBean[size];
        }
    };
}
