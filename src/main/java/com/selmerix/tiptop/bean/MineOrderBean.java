package com.selmerix.tiptop.bean;

/**
 * One order of the user's order list (order/list reply).
 */
public class MineOrderBean {

    private int id;
    private String logo_path;
    private String vendor_name;
    private boolean presell;
    // "yyyy-MM-dd HH:mm:ss"
    private String expect_reach_time;
    private String product_name;
    // Amount in cents.
    private double subtotal;
    // 0 closed, 1 finished, 2 awaiting payment, 3 awaiting the merchant, 4 on the way to the
    // station, 5 awaiting pickup.
    private int status;
    // For a closed order: 3 = cancelled.
    private int close_type;
    // "1" not refunded, "2" refunding, "3" refunded, "4" refund failed.
    private String refund_status;
    private int product_id;
    // The merchant's phone.
    private String tel;

    public int getId() {
        return id;
    }

    public String getLogo_path() {
        return logo_path;
    }

    public String getVendor_name() {
        return vendor_name;
    }

    public boolean isPresell() {
        return presell;
    }

    public String getExpect_reach_time() {
        return expect_reach_time;
    }

    public String getProduct_name() {
        return product_name;
    }

    public double getSubtotal() {
        return subtotal;
    }

    public int getStatus() {
        return status;
    }

    public int getClose_type() {
        return close_type;
    }

    public String getRefund_status() {
        return refund_status;
    }

    public int getProduct_id() {
        return product_id;
    }

    public String getTel() {
        return tel;
    }
}
