/*
 * Plain data holder that pairs an integer record_type and a beanNum count with a time string. It
 * is built empty or all at once and read through getters, and toString prints all three values for
 * logging.
 */
package com.selmerix.tiptop.bean;

public class DelayRecord {

    private int record_type;
    private String time;
    private int beanNum;

    /**
     * Leaves time null and both ints 0 until the setters are called.
     */
    public DelayRecord() {
    }

    public DelayRecord(int record_type, String time, int beanNum) {
        this.record_type = record_type;
        this.time = time;
        this.beanNum = beanNum;
    }

    public int getRecord_type() {
        return record_type;
    }

    public void setRecord_type(int record_type) {
        this.record_type = record_type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getBeanNum() {
        return beanNum;
    }

    public void setBeanNum(int beanNum) {
        this.beanNum = beanNum;
    }

    @Override
    public String toString() {
        return "DelayRecord{" +
                "record_type=" + record_type +
                ", time='" + time + '\'' +
                ", beanNum=" + beanNum +
                '}';
    }
}
