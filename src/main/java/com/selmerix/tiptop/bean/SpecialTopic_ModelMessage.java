/*
 * Write-only holder: every field has a setter but none has a getter, and no field is read anywhere
 * in the class.
 */
package com.selmerix.tiptop.bean;

/**
 * 呱呱天地列表的一条本地示例数据（SpecialTopicFragment.setLists）。img是图片资源id。
 */
public class SpecialTopic_ModelMessage {

    private int img;
    private String title;
    private String model;
    private String time;
    private int viewNum;
    /**
     * viewNum and type stay 0 until set.
     */
    private int type;

    public SpecialTopic_ModelMessage() {
    }

    public void setImg(int img) {
        this.img = img;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setViewNum(int viewNum) {
        this.viewNum = viewNum;
    }

    public void setType(int type) {
        this.type = type;
    }
}
