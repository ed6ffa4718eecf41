/*
 * Plain data holder for one record: two time strings, an integer switche value, an int user id and
 * a string id. It can be created empty or all at once, and is read and changed through getters and
 * setters, with toString for logging. It has no parcel support.
 */
package com.selmerix.tiptop.bean;

public class CollectFoot_FirstList {

    private String effect_time;
    private int switche;
    private String create_time;
    private int user_id;
    /**
     * Kept as a String, unlike the int user_id, so setId and the full constructor take text here.
     */
    private String id;

    /**
     * Leaves the strings null and both ints 0 until the setters run.
     */
    public CollectFoot_FirstList() {
    }

    public CollectFoot_FirstList(String effect_time, int switche, String create_time, int user_id, String id) {
        this.effect_time = effect_time;
        this.switche = switche;
        this.create_time = create_time;
        this.user_id = user_id;
        this.id = id;
    }

    public String getEffect_time() {
        return effect_time;
    }

    public void setEffect_time(String effect_time) {
        this.effect_time = effect_time;
    }

    public int getSwitche() {
        return switche;
    }

    public void setSwitche(int switche) {
        this.switche = switche;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "CollectFoot_FirstList{" +
                "effect_time='" + effect_time + '\'' +
                ", switche=" + switche +
                ", create_time='" + create_time + '\'' +
                ", user_id=" + user_id +
                ", id='" + id + '\'' +
                '}';
    }
}
