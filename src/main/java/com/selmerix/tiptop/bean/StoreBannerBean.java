package com.selmerix.tiptop.bean;

/**
 * One banner picture of a store (vendor/vendor_round reply).
 */
public class StoreBannerBean {

    private String pic_path;

    public String getPic_path() {
        return pic_path;
    }
}
