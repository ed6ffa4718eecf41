/*
 * Holds one user's profile values and makes them Parcelable so Android components can pass them
 * around. The strings are phone, sex, birthday, name, nickname and avatar; the ints are
 * user_integral, rest_day, full_day, user_id and switche. writeToParcel writes all eleven fields
 * in declaration order, and the CREATOR reads them back in that order into an object from the
 * no-argument constructor, so both must change together. The full constructor, getters, setters
 * and toString only pass values and references through.
 */
package com.selmerix.tiptop.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Member implements Parcelable {

    private String tel;
    private int user_integral;
    private int rest_day;
    private String sex;
    private String birthday;
    private int full_day;
    private int user_id;
    private String name;
    private String nick_name;
    private int switche;
    private String avatar;

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings and ints alternate as they are declared. The reader must call readString and
        // readInt in exactly this sequence, otherwise values land in the wrong fields.
        dest.writeString(this.tel);
        dest.writeInt(this.user_integral);
        dest.writeInt(this.rest_day);
        dest.writeString(this.sex);
        dest.writeString(this.birthday);
        dest.writeInt(this.full_day);
        dest.writeInt(this.user_id);
        dest.writeString(this.name);
        dest.writeString(this.nick_name);
        dest.writeInt(this.switche);
        // This is the last write, so any field added after it needs a matching read placed after
        // member.avatar.
        dest.writeString(this.avatar);
    }

    public static final Parcelable.Creator<Member> CREATOR = new Parcelable.Creator<Member>() {
        @Override
        public Member createFromParcel(Parcel in) {
            // Built empty, then its private fields are set directly, which works because the
            // creator is nested in Member.
            Member member = new Member();
            member.tel = (in.readString());
            member.user_integral = (in.readInt());
            member.rest_day = (in.readInt());
            member.sex = (in.readString());
            member.birthday = (in.readString());
            member.full_day = (in.readInt());
            member.user_id = (in.readInt());
            member.name = (in.readString());
            member.nick_name = (in.readString());
            member.switche = (in.readInt());
            member.avatar = (in.readString());
            return member;
        }

        @Override
        public Member[] newArray(int size) {
            // Framework array factory for unparcelling; every slot starts out null.
            return new Member[size];
        }
    };

    /**
     * Required by the CREATOR; leaves the strings null and the ints 0.
     */
    public Member() {
    }

    /**
     * Assigns all eleven fields in declaration order, which is the same order the parcel uses.
     */
    public Member(String tel, int user_integral, int rest_day, String sex, String birthday, int full_day, int user_id, String name, String nick_name, int switche, String avatar) {
        this.tel = tel;
        this.user_integral = user_integral;
        this.rest_day = rest_day;
        this.sex = sex;
        this.birthday = birthday;
        this.full_day = full_day;
        this.user_id = user_id;
        this.name = name;
        this.nick_name = nick_name;
        this.switche = switche;
        this.avatar = avatar;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public int getUser_integral() {
        return user_integral;
    }

    public void setUser_integral(int user_integral) {
        this.user_integral = user_integral;
    }

    public int getRest_day() {
        return rest_day;
    }

    public void setRest_day(int rest_day) {
        this.rest_day = rest_day;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getFull_day() {
        return full_day;
    }

    public void setFull_day(int full_day) {
        this.full_day = full_day;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public int getSwitche() {
        return switche;
    }

    public void setSwitche(int switche) {
        this.switche = switche;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public String toString() {
        return "Member{" +
                "tel='" + tel + '\'' +
                ", user_integral=" + user_integral +
                ", rest_day=" + rest_day +
                ", sex='" + sex + '\'' +
                ", birthday='" + birthday + '\'' +
                ", full_day=" + full_day +
                ", user_id=" + user_id +
                ", name='" + name + '\'' +
                ", nick_name='" + nick_name + '\'' +
                ", switche=" + switche +
                ", avatar='" + avatar + '\'' +
                '}';
    }
}
