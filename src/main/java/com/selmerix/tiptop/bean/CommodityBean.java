package com.selmerix.tiptop.bean;

/**
 * One product of a store's presell or hot-sale list (vendor/list_presell, vendor/list_burst).
 */
public class CommodityBean {

    private int id;
    private String product_name;
    // Price in cents.
    private double real_price;
    // Presell only: when the presell ends.
    private String end_time;
    private String pic_path;

    public CommodityBean() {
    }

    public int getId() {
        return id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public double getReal_price() {
        return real_price;
    }

    public String getEnd_time() {
        return end_time;
    }

    public String getPic_path() {
        return pic_path;
    }
}
