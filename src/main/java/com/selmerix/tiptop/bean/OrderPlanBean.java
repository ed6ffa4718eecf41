package com.selmerix.tiptop.bean;

import java.util.List;

/**
 * An order's progress (order/status reply): the steps it went through, oldest first.
 */
public class OrderPlanBean {

    private String order_no;
    // Amount in cents.
    private double pay_amount;
    private boolean presell;
    private List<StatusesBean> statuses;

    public String getOrder_no() {
        return order_no;
    }

    public double getPay_amount() {
        return pay_amount;
    }

    public boolean isPresell() {
        return presell;
    }

    public List<StatusesBean> getStatuses() {
        return statuses;
    }

    /**
     * One step: when it happened and which it was.
     */
    public static class StatusesBean {

        // "yyyy-MM-dd HH:mm:ss"
        private String time;
        // 0 cancelled, 1 finished, 2 submitted, 3 paid, 4 accepted by the merchant, 5 awaiting
        // pickup, 6 not refunded, 7 refunding, 8 refunded, 9 refund failed.
        private int status;

        public String getTime() {
            return time;
        }

        public int getStatus() {
            return status;
        }
    }
}
