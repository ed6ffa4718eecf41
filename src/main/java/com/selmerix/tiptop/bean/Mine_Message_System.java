package com.selmerix.tiptop.bean;

/**
 * One system message (message_type 1) from app/notice/list. Plain holder, not Parcelable. id and
 * pic are stored from the reply; the list shows only desc and create_time.
 */
public class Mine_Message_System {
    private int id;
    private String create_time;
    private String desc;
    private String pic;

    public Mine_Message_System() {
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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
