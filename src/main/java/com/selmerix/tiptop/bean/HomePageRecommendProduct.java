/*
 * Mutable holder for one recommended item: a public no-argument constructor and a getter/setter
 * pair per field, with no validation, defaults or derived values.
 */
package com.selmerix.tiptop.bean;

/**
 * 首页的推荐产品（product/recommend的一项）。pic_url是图片的相对路径。
 */
public class HomePageRecommendProduct {

    /**
     * Both int ids stay 0 until set, so a 0 here cannot be told apart from an id that was never
     * filled.
     */
    private int sku_id;
    private String pic_url;
    private String name;
    private String slogan;
    private int product_id;

    public HomePageRecommendProduct() {
    }

    public int getSku_id() {
        return sku_id;
    }

    public void setSku_id(int sku_id) {
        this.sku_id = sku_id;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSlogan() {
        return slogan;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    public int getProduct_id() {
        return product_id;
    }

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }
}
