/*
 * Holds one set of invoice details as strings (address, company number, phone, invoice header,
 * email) plus an integer type and id, and lets Android pass it between components as a Parcelable.
 * writeToParcel flattens the fields, and the CREATOR rebuilds a fresh object by reading them back
 * in exactly the same order, so the two lists must always change together. The other methods are
 * plain accessors and a debug toString.
 */
package com.selmerix.tiptop.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Bill_Company implements Parcelable {
    private String person_address;
    private String company_num;
    private String tel;
    private String invoce_name;//抬头
    private String email;//邮箱
    private int type;
    private int id;

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor, so no special-content flag is reported to
        // the framework.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.person_address);
        dest.writeString(this.company_num);
        dest.writeString(this.tel);
        dest.writeString(this.invoce_name);
        // The two ints sit between the strings here, and email is written last rather than in
        // declaration order. createFromParcel must read email last too, or every value after the
        // first mismatch shifts into the wrong field.
        dest.writeInt(this.type);
        dest.writeInt(this.id);
        dest.writeString(this.email);
    }

    public static final Parcelable.Creator<Bill_Company> CREATOR = new Parcelable.Creator<Bill_Company>() {
        @Override
        public Bill_Company createFromParcel(Parcel in) {
            // Uses the implicit no-argument constructor and then sets the private fields directly,
            // which the anonymous creator can do because it is nested inside Bill_Company.
            Bill_Company company = new Bill_Company();
            company.person_address = (in.readString());
            company.company_num = (in.readString());
            company.tel = (in.readString());
            company.invoce_name = (in.readString());
            company.type = (in.readInt());
            company.id = (in.readInt());
            company.email = (in.readString());
            return company;
        }

        @Override
        public Bill_Company[] newArray(int size) {
            // Array factory the framework calls when unparcelling arrays; every slot starts out
            // null.
            return new Bill_Company[size];
        }
    };

    public String getPerson_address() {
        return person_address;
    }

    public void setPerson_address(String person_address) {
        this.person_address = person_address;
    }

    public String getCompany_num() {
        return company_num;
    }

    public void setCompany_num(String company_num) {
        this.company_num = company_num;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getInvoce_name() {
        return invoce_name;
    }

    public void setInvoce_name(String invoce_name) {
        this.invoce_name = invoce_name;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String toString() {
        return "Bill_Company{" +
                "person_address='" + person_address + '\'' +
                ", company_num='" + company_num + '\'' +
                ", tel='" + tel + '\'' +
                ", invoce_name='" + invoce_name + '\'' +
                ", type=" + type +
                ", id=" + id +
                ", email='" + email + '\'' +
                '}';
    }
}
