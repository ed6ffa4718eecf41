/*
 * Mutable holder for one discount message with a getter and setter per field; toString renders all
 * four fields with the strings quoted.
 */
package com.selmerix.tiptop.bean;

/**
 * One discount message (message_type 3) from app/notice/list. text holds the server's "title" and
 * img its "pic". Plain holder, not Parcelable.
 */
public class Mine_message_Discount {
    private int id;
    private String create_time;
    private String text;
    private String img;

    public Mine_message_Discount() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    @Override
    public String toString() {
        // A null text or img prints as the bare word null inside the quotes, e.g. text='null', so
        // it cannot be told from the string "null".
        return "Mine_message_Discount{" +
                "id=" + id +
                ", create_time='" + create_time + '\'' +
                ", text='" + text + '\'' +
                ", img='" + img + '\'' +
                '}';
    }
}
