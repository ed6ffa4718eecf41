/*
 * Shows an order's progress timeline from one OrderPlanBean, one row per entry in its statuses
 * list, with the last entry on top. setOrderPlanBean swaps the bean and rebinds every row. Each
 * row's setMessages reads the bean through the outer adapter, maps its position to a reversed
 * index, formats that entry's time, and picks the icon, title and subtitle by status code. Row 0
 * then gets a highlighted icon for some statuses and orange title and time text. All other rows
 * use black text.
 */
package com.selmerix.tiptop.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmerix.tiptop.R;
import com.selmerix.tiptop.bean.OrderPlanBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class OrderPlanAdapter extends RecyclerView.Adapter<OrderPlanAdapter.MyViewHolder> {

    private OrderPlanBean mOrderPlanBean;

    @Override
    public int getItemCount() {
        // A null bean or a null statuses list both give zero rows.
        return mOrderPlanBean == null || mOrderPlanBean.getStatuses() == null ? 0 : mOrderPlanBean.getStatuses().size();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_orderbean,parent,false);
        return new MyViewHolder(view,parent);

    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.setMessages(position);
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Kept for its Context, used to load drawables and colors during binding.
         */
        private ViewGroup parent;
        private ImageView mImg ;
        private TextView mTitleView ;
        private TextView mTimeTv;
        private TextView mOrderNumTv;

        public MyViewHolder(View itemView,ViewGroup parent) {
            super(itemView);
            this.parent = parent;

            mImg = itemView.findViewById(R.id.img);
            mTitleView = itemView.findViewById(R.id.titleTv);
            mTimeTv = itemView.findViewById(R.id.time);
            mOrderNumTv = itemView.findViewById(R.id.orderNumTv);
        }

        public void setMessages(int position){

            // Guards a bind that happens after the bean was cleared to null.
            if(mOrderPlanBean == null){
                return;
            }

            List<OrderPlanBean.StatusesBean> list = mOrderPlanBean.getStatuses();
            // Rows run backwards through the list: with 4 statuses, position 0 shows index 3 and
            // position 3 shows index 0.
            OrderPlanBean.StatusesBean statusesBean = list.get(list.size() - position - 1);

            String timeStr = statusesBean.getTime();

            // Re-formatting to the second pattern drops the seconds. A null or mismatched time
            // string clears the view instead.
            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            try{
                Date date=format1.parse(timeStr);
                String timeReal = format2.format(date);

                mTimeTv.setText(timeReal);

            }catch (Exception e){
                mTimeTv.setText("");
            }

            //状态 0 -- 取消；1 -- 完成；2 -- 已提交；3 -- 已支付；4 -- 商家已接单；5 -- 等待提取中；6 -- 未退款
            // 7 -- 退款中；8 -- 已退款；9 -- 退款失败；
            switch (statusesBean.getStatus()){

                case 0:
                    //取消
                    mImg.setImageDrawable(parent.getContext().getDrawable(R.mipmap.icon_yiwancheng));
                    mTitleView.setText("订单已取消");
                    mOrderNumTv.setText("任何意见或吐槽，都请联系我们");
                    break;
                case 1:
                    //已完成
                    mImg.setImageDrawable(parent.getContext().getDrawable(R.mipmap.icon_yiwancheng));
                    mTitleView.setText("订单已完成");
                    mOrderNumTv.setText("任何意见或吐槽，都请联系我们");
                    break;
                case 2:
                    //已提交，等待支付
                    mImg.setImageDrawable(parent.getContext().getDrawable(R.mipmap.icon_geren));
                    mTitleView.setText("订单提交成功");
                    mOrderNumTv.setText("订单号: " + mOrderPlanBean.getOrder_no());
                    break;
                case 3:
                    //已支付
                    mImg.setImageDrawable(parent.getContext().getDrawable(R.mipmap.icon_fukuan));
                    mTitleView.setText("订单已支付");
                    // Pay amount is divided by 100.0, so 990 shows as 9.9 inside the amount text.
                    mOrderNumTv.setText("金额: ¥ " + mOrderPlanBean.getPay_amount() / 100.0 + "元");
                    break;
                case 4:
                    //商家已接单

                    mImg.setImageDrawable(parent.getContext().getDrawable(R.mipmap.icon_store));
                    //预售
                    if(mOrderPlanBean.isPresell()){
                        mTitleView.setText("商品正配送至服务站");
                        mOrderNumTv.setText("正在为你配送至服务站");
                    }else{
                        //非预售
                        mTitleView.setText("商家已接单");
                        mOrderNumTv.setText("商家正在备货中，请耐心等待");

                    }
                    break;
                case 5:
                    //等待提取
                    mImg.setImageDrawable(parent.getContext().getDrawable(R.mipmap.icon_tihuo));
                    mTitleView.setText("等待提取中");
                    mOrderNumTv.setText("商品已送达服务站，请及时提取");
                    break;
                case 6:
                    //未退款
                    mImg.setImageDrawable(parent.getContext().getDrawable(R.mipmap.icon_yiquxiao));
                    mTitleView.setText("未退款");
                    mOrderNumTv.setText("任何意见或吐槽，都请联系我们");
                    break;
                case 7:
                    //退款中
                    mImg.setImageDrawable(parent.getContext().getDrawable(R.mipmap.icon_tuikuanzhong));
                    mTitleView.setText("退款中");
                    mOrderNumTv.setText("商家15分钟未处理退款，将自动返还你的钱款");
                    break;

                case 8:
                    //已退款
                    mImg.setImageDrawable(parent.getContext().getDrawable(R.mipmap.icon_yiwancheng));
                    mTitleView.setText("已退款");
                    mOrderNumTv.setText("任何意见或吐槽，都请联系我们");
                    break;

                case 9:
                    //退款失败
                    mImg.setImageDrawable(parent.getContext().getDrawable(R.mipmap.icon_yiquxiao));
                    mTitleView.setText("退款失败");
                    mOrderNumTv.setText("任何意见或吐槽，都请联系我们");
                    break;
            }
            //如果为第一条数据
            if(position == 0){
                switch (statusesBean.getStatus()){

                    case 0:
                        //取消
                    case 2:
                        //已提交，等待支付
                        mImg.setImageDrawable(parent.getContext().getDrawable(R.mipmap.icon_tijiao_light));
                        break;
                    case 3:
                        //已支付
                        mImg.setImageDrawable(parent.getContext().getDrawable(R.mipmap.icon_yizhifu_light));
                        break;
                    case 4:
                        //商家已接单
                        mImg.setImageDrawable(parent.getContext().getDrawable(R.mipmap.icon_shangjiajiedan_light));
                        break;
                    case 5:
                        //等待提取
                        mImg.setImageDrawable(parent.getContext().getDrawable(R.mipmap.icon_tihuo_light));
                        break;
                    case 7:
                        //退款中
                        mImg.setImageDrawable(parent.getContext().getDrawable(R.mipmap.icon_tuikuanzhong_light));
                        break;

                }
            }
            // Both branches set the colors because rows are recycled; without the else, a row that
            // was once on top would stay orange at a lower position.
            if(position == 0){
                mTitleView.setTextColor(parent.getContext().getResources().getColor(R.color.appOrange));
                mTimeTv.setTextColor(parent.getContext().getResources().getColor(R.color.appOrange));
            }else {
                mTitleView.setTextColor(parent.getContext().getResources().getColor(R.color.black_87));
                mTimeTv.setTextColor(parent.getContext().getResources().getColor(R.color.black_87));
            }
        }
    }

    public OrderPlanBean getOrderPlanBean() {
        return mOrderPlanBean;
    }

    /**
     * Replaces the whole timeline and rebinds every row, including the reversed index and the
     * top-row highlighting.
     */
    public void setOrderPlanBean(OrderPlanBean orderPlanBean) {
        mOrderPlanBean = orderPlanBean;
        notifyDataSetChanged();
    }
}
