/*
 * Holds one news item and moves it across Android component boundaries: writeToParcel flattens all
 * twelve fields in declaration order, and CREATOR rebuilds a new instance from the no-argument
 * constructor by reading them back in that order. Getters and setters give plain mutable access,
 * and toString prints every field. Nothing here validates any field; model is stored as given even
 * outside 1 and 2.
 */
package com.selmerix.tiptop.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 呱呱天地的一条资讯（app/news/list的一项）。JSON和本地XML中的键"abstract"存放在abstracts中。
 * 点击后整条传给WebViewActivity，所以是Parcelable；writeToParcel和CREATOR的字段顺序必须一致。
 */
public class TipTopWorld_Message implements Parcelable {

    private String type_name;
    private String author;
    /**
     * abstract is a Java keyword and cannot name a field, so the value of that key lives here.
     */
    private String abstracts;
    private String pic;
    private String tag;
    private String source;
    private String create_time;
    /**
     * Stored independently of type_name; nothing here keeps the two consistent.
     */
    private int type_id;
    private String title;
    private int model;      //1、2两种排版
    private int id;
    private int browser;    //浏览量

    public TipTopWorld_Message() {
    }

    @Override
    public int describeContents() {
        // 0: the contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Seven strings, then type_id, title and three ints; createFromParcel mirrors this
        // sequence, and reordering only one side misaligns every later read, e.g. title read from
        // where model was written.
        dest.writeString(this.type_name);
        dest.writeString(this.author);
        dest.writeString(this.abstracts);
        dest.writeString(this.pic);
        dest.writeString(this.tag);
        dest.writeString(this.source);
        dest.writeString(this.create_time);
        dest.writeInt(this.type_id);
        dest.writeString(this.title);
        dest.writeInt(this.model);
        dest.writeInt(this.id);
        dest.writeInt(this.browser);
    }

    /**
     * Android finds the creator through this public static final field named CREATOR; renaming it
     * breaks unparceling.
     */
    public static final Parcelable.Creator<TipTopWorld_Message> CREATOR = new Parcelable.Creator<TipTopWorld_Message>() {
        @Override
        public TipTopWorld_Message createFromParcel(Parcel in) {
            // Built with the no-argument constructor, then each private field is set directly,
            // which the nested anonymous class may do.
            TipTopWorld_Message message = new TipTopWorld_Message();
            message.type_name = in.readString();
            message.author = in.readString();
            message.abstracts = in.readString();
            message.pic = in.readString();
            message.tag = in.readString();
            message.source = in.readString();
            message.create_time = in.readString();
            message.type_id = in.readInt();
            message.title = in.readString();
            message.model = in.readInt();
            message.id = in.readInt();
            message.browser = in.readInt();
            return message;
        }

        @Override
        public TipTopWorld_Message[] newArray(int size) {
            // Returns an array of the requested size with every slot null.
            return new TipTopWorld_Message[size];
        }
    };

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAbstracts() {
        return abstracts;
    }

    public void setAbstracts(String abstracts) {
        this.abstracts = abstracts;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getModel() {
        return model;
    }

    public void setModel(int model) {
        this.model = model;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getBrowser() {
        return browser;
    }

    public void setBrowser(int browser) {
        this.browser = browser;
    }

    /**
     * Quotes the string fields and prints the int fields bare; a null string appears as 'null'
     * inside the quotes.
     */
    @Override
    public String toString() {
        return "TipTopWorld_Message{" +
                "type_name='" + type_name + '\'' +
                ", author='" + author + '\'' +
                ", abstracts='" + abstracts + '\'' +
                ", pic='" + pic + '\'' +
                ", tag='" + tag + '\'' +
                ", source='" + source + '\'' +
                ", create_time='" + create_time + '\'' +
                ", type_id=" + type_id +
                ", title='" + title + '\'' +
                ", model=" + model +
                ", id=" + id +
                ", browser=" + browser +
                '}';
    }
}
