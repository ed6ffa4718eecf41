/*
 * Fields mirror the reply keys in snake_case; nothing checks message_type, so a notice of any type
 * can be stored here.
 */
package com.selmerix.tiptop.bean;

/**
 * 首页滚动显示的公告（app/notice/list的一项，message_type为2）。
 */
public class TipTopNotice {

    /**
     * Times are kept as the unparsed strings of the reply, so comparing them means parsing them
     * first.
     */
    private String effect_time;
    private String create_time;
    private String title;
    private String pic;
    /**
     * Plain int with no range check; it is 0 until set.
     */
    private int message_type;
    private int id;
    private String desc;

    public TipTopNotice() {
    }

    public String getEffect_time() {
        return effect_time;
    }

    public void setEffect_time(String effect_time) {
        this.effect_time = effect_time;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getMessage_type() {
        return message_type;
    }

    public void setMessage_type(int message_type) {
        this.message_type = message_type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public String toString() {
        // Prints the strings in quotes and the ints bare, e.g. message_type=2, id=5; a null string
        // shows as 'null'.
        return "TipTopNotice{" +
                "effect_time='" + effect_time + '\'' +
                ", create_time='" + create_time + '\'' +
                ", title='" + title + '\'' +
                ", pic='" + pic + '\'' +
                ", message_type=" + message_type +
                ", id=" + id +
                ", desc='" + desc + '\'' +
                '}';
    }
}
