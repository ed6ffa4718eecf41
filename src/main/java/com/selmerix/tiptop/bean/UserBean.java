package com.selmerix.tiptop.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The logged-in user (user/detail reply). Serializable because LocalStorage keeps it as a
 * serialized file; the fixed serialVersionUID keeps a stored copy readable.
 */
public class UserBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String profile_photo;
    private String nick_name;
    private String tel;
    // Order counts: awaiting payment, awaiting delivery, awaiting pickup, sold out, finished.
    private List<Integer> order_nums;

    public String getProfile_photo() {
        return profile_photo;
    }

    public void setProfile_photo(String profile_photo) {
        this.profile_photo = profile_photo;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getTel() {
        return tel;
    }

    public List<Integer> getOrder_nums() {
        return order_nums;
    }

    @Override
    public String toString() {
        return "UserBean{" +
                "profile_photo='" + profile_photo + '\'' +
                ", nick_name='" + nick_name + '\'' +
                ", tel='" + tel + '\'' +
                ", order_nums=" + order_nums +
                '}';
    }
}
