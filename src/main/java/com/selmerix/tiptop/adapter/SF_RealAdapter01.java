/*
 * Feeds a store-front RecyclerView with a banner row, a presell header followed by presell product
 * cells, and a hot-sale header followed by hot-sale product cells. All the position arithmetic in
 * getItemViewType, getItemCount and setItems derives from the presell count P. Row 0 is the banner
 * and row 1 the presell header. Rows 2 to 1 + P are presell items, row 2 + P is the hot-sale
 * header, and later rows are hot-sale items. On a GridLayoutManager, banner and header rows span
 * the full width, and each setter replaces a list and rebinds everything.
 */
package com.selmerix.tiptop.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jude.rollviewpager.RollPagerView;
import com.selmerix.modul.tools.LogUtils;
import com.selmerix.modul.tools.MeasureUtils;
import com.selmerix.modul.views.RoundImageView;
import com.selmerix.tiptop.R;
import com.selmerix.tiptop.activities.next_level.CommodityDetailsActivity;
import com.selmerix.tiptop.bean.CommodityBean;
import com.selmerix.tiptop.bean.StoreBannerBean;
import com.selmerix.tiptop.bean.StoreBean;

import java.util.ArrayList;
import java.util.List;

public class SF_RealAdapter01 extends RecyclerView.Adapter<SF_RealAdapter01.MyViewHolder> {

    /**
     * These hold the view last inflated for a banner or section row, so MyViewHolder can compare
     * its itemView against them by identity to pick which child views to look up.
     */
    private View mHeaderBanner, mHeaderSection;
    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder,
     * onBindViewHolder and the span lookup.
     */
    private static final int TYPE_BANNER = 0, TYPE_SECTION = 1, TYPE_DEFAULT = 2;
    // 轮播
    private List<StoreBannerBean> mImages = new ArrayList<>();
    // 预售
    private List<CommodityBean> mPresellList;
    // 爆款
    private List<CommodityBean> mHotCakeList;
    private StoreBean mStoreBean;
    private OnItemChangeListener mListener;

    public SF_RealAdapter01(StoreBean mStoreBean, OnItemChangeListener mListener) {
        this.mStoreBean = mStoreBean;
        this.mListener = mListener;
    }

    /**
     * With P presell items, rows 0 and 1 are fixed, the hot-sale header sits at 2 + P (row 5 when
     * P is 3), and every other row is a product cell.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) return TYPE_BANNER;
        //判断是否是预售清单
        if (position == 1) return TYPE_SECTION;
        //判断是否是爆款头
        if (position == 2 + getPressellNum()) return TYPE_SECTION;
        return TYPE_DEFAULT;
    }

    /**
     * Counts the banner, the presell header plus its items, and the hot-sale header plus its
     * items; an empty list still contributes its header row, so with no products the count is 3,
     * and with P = 3 and 4 hot-sale items it is (3 + 1) + 1 + (4 + 1) = 10.
     */
    @Override
    public int getItemCount() {
        //如果预售没商品,那就只显示一个步骤
        int num = (getPressellNum() == 0 ? 1 : mPresellList.size() + 1) + 1;
        //如果没有爆款商品, 也只显示一个步骤
        num += getHotCakeNum() == 0 ? 1 : getHotCakeNum() + 1;
        return num;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        MyViewHolder holder;
        if (viewType == TYPE_BANNER) {
            mHeaderBanner = inflater.inflate(R.layout.item_sf_banner, parent, false);
            holder = new MyViewHolder(mHeaderBanner, parent.getContext());
        } else if (viewType == TYPE_SECTION) {
            mHeaderSection = inflater.inflate(R.layout.item_sf_header, parent, false);
            holder = new MyViewHolder(mHeaderSection, parent.getContext());
        } else {
            View view = inflater.inflate(R.layout.item_sf_default, parent, false);
            holder = new MyViewHolder(view, parent.getContext());
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_BANNER) {
            //头部的轮播图
            holder.setHeaderBanners();
        } else if (getItemViewType(position) == TYPE_SECTION) {
            //紧挨着轮播图之后的标签用于区分一个预售,和爆款时间段
            holder.setHeaders(position);
        } else {
            //商品
            holder.setItems(position);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only a GridLayoutManager is adjusted; other layout managers keep their default sizing.
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Banner and header rows take the whole span count so they stretch across the
                    // grid, while product cells take a single span.
                    return (getItemViewType(position) == TYPE_BANNER || getItemViewType(position) == TYPE_SECTION) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * The constructor decides which of three layouts this holder wraps, and only the matching fill
     * method (setHeaderBanners, setHeaders or setItems) may be called on it.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        private RoundImageView mImageView, mheadImg;
        // 轮播控件
        private RollPagerView mRollPagetView;
        // 预售,正在进行状态
        private TextView mPerSellTv, mNameTv, mPrice, mEndTimeTv, mHeaderNameTv, nowPayTv;
        private RollPagerViewAdapter adapter;
        private ConstraintLayout mItemCL;
        private Context mContext;
        private View mHView;

        public MyViewHolder(View itemView, Context context) {
            super(itemView);
            mContext = context;
            // This works by reference comparison, so it relies on onCreateViewHolder setting
            // mHeaderBanner or mHeaderSection immediately before this constructor runs.
            if (itemView == mHeaderBanner) {
                //滚动浏览图片
                mRollPagetView = itemView.findViewById(R.id.homepage_rollPagerView);
                mRollPagetView.setAnimationDurtion(500);
                // The pager starts with no images; setHeaderBanners hands it the adapter's current
                // banner list on every bind.
                adapter = new RollPagerViewAdapter(null);
                mRollPagetView.setAdapter(adapter);
            } else if (itemView == mHeaderSection) {
                nowPayTv = itemView.findViewById(R.id.nowpayTv);
                mHView = itemView.findViewById(R.id.blackColorView);
                mHeaderNameTv = itemView.findViewById(R.id.nameTv);
                mheadImg = itemView.findViewById(R.id.image01);
            } else {
                mItemCL = itemView.findViewById(R.id.itemCl);
                mImageView = itemView.findViewById(R.id.imageView);
                mPerSellTv = itemView.findViewById(R.id.presellTv);
                mEndTimeTv = itemView.findViewById(R.id.endTimeTv);
                mNameTv = itemView.findViewById(R.id.nameTv);
                mPrice = itemView.findViewById(R.id.price);
            }
        }

        public void setHeaderBanners() {
            adapter.setAdapterImagesList(mImages);
        }

        /**
         * @param position 标志是预售还是爆款的
         */
        public void setHeaders(int position) {
            //如果是预售
            if (position == 1) {
                // Both branches set the title, the nowPayTv visibility and the image, because a
                // recycled section holder may last have shown the other header.
                mHeaderNameTv.setText("预售清单");
                nowPayTv.setVisibility(View.GONE);
                mheadImg.setImageDrawable(mContext.getDrawable(R.mipmap.pic_yushou));
            } else {
                mHeaderNameTv.setText("当日爆款");
                nowPayTv.setVisibility(View.VISIBLE);
                mheadImg.setImageDrawable(mContext.getDrawable(R.mipmap.pic_baokuan));
            }
            // New LinearLayout params copied from the spacer's current ones change only its
            // height: 5 dp for the presell header and 10 dp for the hot-sale header.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mHView.getLayoutParams());
            if (position == 1) {
                lp.height = MeasureUtils.dip2px(mContext, 5);
            } else {
                lp.height = MeasureUtils.dip2px(mContext, 10);
            }
            mHView.setLayoutParams(lp);
        }

        public void setItems(int position) {
            LogUtils.e("123", "" + position);
            // A row is a hot-sale cell when there are no presell items or when position minus 2
            // reaches P; with P = 3, rows 2 to 4 are presell and row 6 onward are hot-sale.
            final int num;
            // The cell's current params are edited in place and reapplied at the end of the
            // method.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) mItemCL.getLayoutParams();
            //判断是预售还是爆款

            if (getPressellNum() == 0 || position - 1 - 1 >= getPressellNum()) {
                // 爆款
                num = position - 1 - 2 - getPressellNum();
                LogUtils.e("123", num + "number");
                // The hot-sale index is position minus 3 minus P, so with P = 3, row 6 maps to
                // index 0; even indexes get a 10 dp left and 5.5 dp right margin, and odd ones the
                // reverse.
                if (num % 2 == 0) layoutParams.setMargins((MeasureUtils.dip2px(mContext, 10)), 0, MeasureUtils.dip2px(mContext, 5.5f), 0);
                else layoutParams.setMargins((MeasureUtils.dip2px(mContext, 5.5f)), 0, (MeasureUtils.dip2px(mContext, 10)), 0);
                // Presell-only labels are hidden here and shown in the other branch, since a
                // recycled cell may switch between the two kinds.
                mPerSellTv.setVisibility(View.GONE);
                mEndTimeTv.setVisibility(View.GONE);
                // The click opens the product details with false for a hot-sale item (the presell
                // branch passes true), and final num lets the listener capture this bind's index.
                mItemCL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = CommodityDetailsActivity.getIntent(mContext,mHotCakeList.get(num).getId(),false);
                        mContext.startActivity(intent);
                    }
                });
                if (mHotCakeList != null) {
                    // Texts are set only when num is a valid index, otherwise the cell keeps the
                    // text from its previous bind.
                    if (mHotCakeList.size() > num && num >= 0) {
                        mNameTv.setText(mHotCakeList.get(num).getProduct_name());
                        // The price is divided by 100.00 before display, so a value of 1250 shows
                        // as ¥ 12.5元.
                        mPrice.setText("¥ " + mHotCakeList.get(num).getReal_price() / 100.00 + "元");
                    }
                }
                // The image URL is a fixed prefix joined with the item's pic path, loaded by Glide
                // into the cell's image view.
                Glide.with(mContext).load("https://pic.shop.example/static/ggshop/v3/" + mHotCakeList.get(num).getPic_path()).into(mImageView);
            } else {
                // 预售
                num = position - 1 - 1;
                // The presell index is position minus 2, so row 2 is index 0; margins alternate by
                // index as in the hot-sale branch.
                if (num % 2 == 0) layoutParams.setMargins((MeasureUtils.dip2px(mContext, 10)), 0, MeasureUtils.dip2px(mContext, 5.5f), 0);
                else layoutParams.setMargins((MeasureUtils.dip2px(mContext, 5.5f)), 0, (MeasureUtils.dip2px(mContext, 10)), 0);
                mPerSellTv.setVisibility(View.VISIBLE);
                mEndTimeTv.setVisibility(View.VISIBLE);
                mItemCL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = CommodityDetailsActivity.getIntent(mContext,mPresellList.get(num).getId(),true);
                        mContext.startActivity(intent);
                    }
                });
                if (mPresellList != null) {
                    if (mPresellList.size() > num && num >= 0) {
                        mNameTv.setText(mPresellList.get(num).getProduct_name());
                        mPrice.setText("¥ " + mPresellList.get(num).getReal_price() / 100.00 + "元");
                        // Only presell cells fill and show the end-time label.
                        mEndTimeTv.setText("结束时间:" + mPresellList.get(num).getEnd_time());
                    }
                }
                Glide.with(mContext).load("https://pic.shop.example/static/ggshop/v3/" + mPresellList.get(num).getPic_path()).into(mImageView);
            }
            // Reapplying the edited params makes the new margins take effect.
            mItemCL.setLayoutParams(layoutParams);
        }
    }

    /**
     * A null list counts as empty, which keeps the position arithmetic valid before data arrives.
     */
    public int getPressellNum() {
        return mPresellList == null ? 0 : mPresellList.size();
    }

    public int getHotCakeNum() {
        return mHotCakeList == null ? 0 : mHotCakeList.size();
    }

    public List<StoreBannerBean> getImages() {
        return mImages;
    }

    /**
     * Each setter swaps the list reference and calls notifyDataSetChanged, which recomputes the
     * count and rebinds every row, header positions included.
     */
    public void setImages(List<StoreBannerBean> images) {
        mImages = images;
        notifyDataSetChanged();
    }

    public List<CommodityBean> getPresellList() {
        return mPresellList;
    }

    public void setPresellList(List<CommodityBean> presellList) {
        mPresellList = presellList;
        notifyDataSetChanged();
    }

    public List<CommodityBean> getHotCakeList() {
        return mHotCakeList;
    }

    public void setHotCakeList(List<CommodityBean> hotCakeList) {
        mHotCakeList = hotCakeList;
        notifyDataSetChanged();
    }

    public interface OnItemChangeListener {
        void onItemChanged(int position);
    }
}
