/*
 * Shows one row per order summary from a list of MineOrderBean and forwards row actions to an
 * OnItemTypeChangeListener given at construction. setList stores the list and rebinds every row.
 * onBindViewHolder hands the position to the holder's setBindMessags, which fills in the picture,
 * vendor, delivery text, price and status, then installs the click handlers. The order's status,
 * and for status 0 its close type, pick both the status label and the listener method the action
 * text fires, so the label and the action always match.
 */
package com.selmerix.tiptop.adapter;

import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selmerix.tiptop.R;
import com.selmerix.tiptop.bean.MineOrderBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MineOrder_RecyclerViewAdapter extends RecyclerView.Adapter<MineOrder_RecyclerViewAdapter.MyViewHolder>{

    /**
     * Null until setList is called; getItemCount counts null as zero rows, so the adapter can be
     * attached before any data arrives.
     */
    private List<MineOrderBean> mList;
    /**
     * May be null; both click handlers check it before calling out.
     */
    private OnItemTypeChangeListener mListener;

    public MineOrder_RecyclerViewAdapter(OnItemTypeChangeListener listener) {
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_oneorder,parent,false);
        return new MyViewHolder(view,parent);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        holder.setBindMessags(position);

    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Kept only for its Context, which Glide needs when loading the logo.
         */
        private ViewGroup parent;

        //图片
        private ImageView mImg ;
        //商家名
        private TextView mNameTv;
        //订单状态
        private TextView mStatusTv;
        //商品预售或者现货
        private TextView mCommodityStatusTv;
        //送达时间
        private TextView mTextMessageTv;
        //商品名
        private TextView mCommodityNameTv;
        //商品价格
        private TextView mCommodityPriceTv;
        //点击的文字
        private TextView mClickTv;
        //布局
        private ConstraintLayout mDetailsCL;

        public MyViewHolder(View itemView,ViewGroup parent) {
            super(itemView);
            this.parent = parent;
            mImg = itemView.findViewById(R.id.img);
            mNameTv = itemView.findViewById(R.id.nameTv);
            mStatusTv = itemView.findViewById(R.id.statusTv);
            mCommodityStatusTv = itemView.findViewById(R.id.commodityStatusTv);
            mCommodityNameTv = itemView.findViewById(R.id.commodityNameTv);
            mCommodityPriceTv = itemView.findViewById(R.id.commodityPriceTv);
            mClickTv = itemView.findViewById(R.id.clickTv);
            mTextMessageTv = itemView.findViewById(R.id.textMessageTv);
            mDetailsCL = itemView.findViewById(R.id.detailsCL);
        }

        /**
         * Reads mList directly, so it runs only after setList has supplied a list; with a null
         * list getItemCount returns 0 and no row is bound.
         */
        public void setBindMessags(final int position){

            final MineOrderBean orderBean = mList.get(position);

            // The position captured at bind time is passed to onDetailsClickListener, so the
            // listener owner resolves it against the same list it gave to setList.
            mDetailsCL.setOnClickListener(new View.OnClickListener() {
                @Override

                public void onClick(View v) {

                    if (mListener != null){

                            mListener.onDetailsClickListener(position);
                    }
                }
            });

            //设置图片
            RequestOptions options = new RequestOptions()
                    .placeholder(R.mipmap.pic_store_deault)
                    .error(R.mipmap.pic_store_deault);

            // The logo path is appended to a fixed base address; the same default store picture
            // shows while loading and when the load fails.
            Glide.with(parent.getContext())
                    .load("https://pic.shop.example/static/ggshop/v3/" + orderBean.getLogo_path())
                    .apply(options)
                    .into(mImg);
            mNameTv.setText(orderBean.getVendor_name());

            if(orderBean.isPresell()){
                mCommodityStatusTv.setVisibility(View.VISIBLE);
            }else{
                mCommodityStatusTv.setVisibility(View.GONE);
            }

            // Only the month and day of expect_reach_time are kept, and a fixed time window
            // replaces the time of day. If the string does not match the pattern, the text view
            // is cleared.
            if(orderBean.isPresell()){
                try{
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    SimpleDateFormat formatReal = new SimpleDateFormat("MM月dd日");
                    // A null time string also lands in the catch, since parse throws on null as
                    // well as on a mismatched format.
                    Date date = format.parse(orderBean.getExpect_reach_time());
                    mTextMessageTv.setText("预计" + formatReal.format(date) + " 08:00～18:00前送达");

                }catch (Exception e){
                    mTextMessageTv.setText("");
                }
            }else{
                // Orders that are not presell always show the same fixed same-day window.
                mTextMessageTv.setText("今天 8:00～18:00送达");
            }
            mCommodityNameTv.setText(orderBean.getProduct_name());
            // Subtotal is divided by 100.0 in floating point, so 1250 shows as "¥ 12.5" and 1200
            // as "¥ 12.0".
            mCommodityPriceTv.setText("¥ " + orderBean.getSubtotal() / 100.0);

            switch (orderBean.getStatus()){

                // Status 0 covers closed orders: close type 3 is a cancellation that offers a
                // reorder, and any other close type shows the refund state.
                case 0:
                    try{
                        switch (orderBean.getClose_type()) {
                            case 3:
                                mStatusTv.setText("订单已取消");
                                mClickTv.setText("重新下单");
                                break;
                            default:
                                //退款状态 1 -- 未退款；2 -- 退款中；3 -- 已退款；4 -- 退款失败
                                int value = Integer.parseInt(orderBean.getRefund_status());
                                mClickTv.setText("查看退款");
                                switch (value) {
                                    case 1:
                                        mStatusTv.setText("未退款");
                                        break;
                                    case 2:
                                        mStatusTv.setText("退款中");
                                        break;
                                    case 3:
                                        mStatusTv.setText("已退款");
                                        break;
                                    case 4:
                                        mStatusTv.setText("退款失败");
                                        break;
                                    // Any refund code other than 1 to 3 shows the refund-failed
                                    // label, the same as 4.
                                    default:
                                        mStatusTv.setText("退款失败");
                                        break;
                                }
                                break;
                        }
                    }catch (Exception e){

                    }
                   break;
                case 1:
                    //已完成
                    mStatusTv.setText("订单已完成");
                    mClickTv.setText("再来一单");
                    mClickTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                   break;
                case 2:
                    //待支付
                    mStatusTv.setText("等待支付中");
                    mClickTv.setText("去支付");
                    break;
                case 3:
                    //待商家接单
                    mStatusTv.setText("等待商家接单");
                    mClickTv.setText("联系商家");
                    break;
                case 4:
                    //配送至服务站
                    mStatusTv.setText("配送至服务站中");
                    mClickTv.setText("联系商家");
                    break;
                case 5:
                    //待自提
                    mStatusTv.setText("等待自提中");
                    mClickTv.setText("联系商家");
                    break;
            }

            // Status and close type are read again from the captured orderBean at click time, and
            // the click goes to the listener method that matches the action text chosen above.
            mClickTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mListener != null) {
                        switch (orderBean.getStatus()) {
                            case 0:
                                switch (orderBean.getClose_type()) {
                                    case 3:
                                        //继续下单
                                        mListener.onOneMoreOrderListener(orderBean.getProduct_id(),orderBean.isPresell());
                                        break;
                                    default:
                                        try{
                                            //查看退款
                                            int value = Integer.parseInt(orderBean.getRefund_status());
                                            mListener.onShowrefundListener(value);
                                        }catch (Exception e){

                                        }
                                        break;
                                }
                                break;
                            case 1:
                                //点击再来一单
                                mListener.onOneMoreOrderListener(orderBean.getProduct_id(),orderBean.isPresell());
                                break;
                            case 2:
                                //待支付 - 进入支付页面
                                mListener.onGoPayListener(orderBean.getId());
                                break;
                            // Statuses 3, 4 and 5 share one action that passes the vendor's phone
                            // number.
                            case 3:
                            case 4:
                            case 5:
                                //联系商家
                                mListener.onConnectionMerchantListener(orderBean.getTel());
                                break;
                        }


                    }
                }


            });
        }
    }

    public List<MineOrderBean> getList() {
        return mList;
    }

    /**
     * Keeps the given list reference without copying it and rebinds all rows; later edits to that
     * list appear only after another notify call.
     */
    public void setList(List<MineOrderBean> list) {
        mList = list;
        notifyDataSetChanged();
    }

    /**
     * Row action callbacks; which one fires depends on the order's status and close type, as
     * routed in the action text click handler.
     */
    public interface OnItemTypeChangeListener{
        //联系商家
        void onConnectionMerchantListener(String tel);
        //跳转订单详情
        void onDetailsClickListener(int position);
        //点击支付
        void onGoPayListener(int orderId);
        //再来一单
        void onOneMoreOrderListener(int productId,boolean isPresell);
        //查看申请退款的状态
        void onShowrefundListener(int refundStatus);
    }
}
