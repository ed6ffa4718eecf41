package com.selmerix.tiptop.bean;

/**
 * One order's details (order/detail reply).
 */
public class MineOrderDetailsBean {

    private String logo_path;
    private String vendor_name;
    private boolean presell;
    private String product_name;
    // Amount in cents.
    private double subtotal;
    private String address;
    private String order_no;
    // "yyyy-MM-dd HH:mm:ss"; the 15-minute payment window counts from here.
    private String pay_time;
    // The buyer's remark.
    private String description;
    // 0 closed, 1 finished, 2 awaiting payment, 3 awaiting the merchant, 4 on the way to the
    // station, 5 awaiting pickup.
    private int status;
    // For a closed order: 3 = cancelled.
    private int close_type;
    // "1" not refunded, "2" refunding, "3" refunded, "4" refund failed.
    private String refund_status;
    // Path of the pickup-code image.
    private String code;
    private int product_id;
    private int order_id;
    // The merchant's phone.
    private String tel;

    public String getLogo_path() {
        return logo_path;
    }

    public String getVendor_name() {
        return vendor_name;
    }

    public boolean isPresell() {
        return presell;
    }

    public String getProduct_name() {
        return product_name;
    }

    public double getSubtotal() {
        return subtotal;
    }

    public String getAddress() {
        return address;
    }

    public String getOrder_no() {
        return order_no;
    }

    public String getPay_time() {
        return pay_time;
    }

    public String getDescription() {
        return description;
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

    public String getCode() {
        return code;
    }

    public int getProduct_id() {
        return product_id;
    }

    public int getOrder_id() {
        return order_id;
    }

    public String getTel() {
        return tel;
    }
}
