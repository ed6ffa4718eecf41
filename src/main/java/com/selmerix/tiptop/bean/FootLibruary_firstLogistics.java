/*
 * Mutable holder for one shipment card: an int type and four strings, filled through setters and
 * read through getters, with a toString that prints all five fields.
 */
package com.selmerix.tiptop.bean;

/**
 * Plain holder for the newest-shipment card of the 收菜中心 tab, cached by LocalMessages in
 * CollectorFoot_FirstLogistics.xml. type 8 means the card is hidden, type 0 means the cached card
 * is shown.
 */
public class FootLibruary_firstLogistics {

    private int type;
    private String time;
    private String logistic_type;
    private String messages;
    private String image;

    /**
     * A new instance has type 0 and every string null, so until it is filled it already carries
     * type 0.
     */
    public FootLibruary_firstLogistics() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getLogistic_type() {
        return logistic_type;
    }

    public void setLogistic_type(String logistic_type) {
        this.logistic_type = logistic_type;
    }

    public String getMessages() {
        return messages;
    }

    public void setMessages(String messages) {
        this.messages = messages;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    @Override
    public String toString() {
        // Each string is printed inside single quotes, and a field that was never set prints as
        // null.
        return "FootLibruary_firstLogistics{" +
                "type=" + type +
                ", time='" + time + '\'' +
                ", logistic_type='" + logistic_type + '\'' +
                ", messages='" + messages + '\'' +
                ", image='" + image + '\'' +
                '}';
    }
}
