/*
 * Shows a list of stores, each with a checkbox, and lets the user pick one. Tapping a row or
 * toggling its checkbox goes through setListClick, which clears every store's selected flag, sets
 * the chosen one and then notifies the listener. Rows show the flags only when they are next
 * bound, and selected rows draw the name and address in orange.
 */
package com.selmerix.tiptop.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.selmerix.tiptop.R;
import com.selmerix.tiptop.bean.StoreBean;

import java.util.List;

public class SF_SelectStoreAdapter extends RecyclerView.Adapter<SF_SelectStoreAdapter.MyViewHolder> {

    // 门店列表
    private List<StoreBean> mList;
    /**
     * Told after every selection change through setListClick; it may be null.
     */
    private OnSelectorAdapterListener mListener;

    public SF_SelectStoreAdapter(OnSelectorAdapterListener mOnSelectorAdapterListener) {
        mListener = mOnSelectorAdapterListener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_storeselect, parent, false);
        return new MyViewHolder(view, parent.getContext());
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.setViews(position);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return mList == null ? 0 : mList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {
        // 单个条目根部局
        private ConstraintLayout mCL01;
        // 选择按钮
        private CheckBox mChecked;
        // 门店名字,地址,距离
        private TextView mStoreName, mStoreAddres, mKilometerTv;
        private Context mContext;
        /**
         * True only while setViews sets the checkbox from the data, so that programmatic change is
         * not treated as a user tap.
         */
        private boolean onBind;

        public MyViewHolder(View itemView, Context context) {
            super(itemView);
            mContext = context;
            mCL01 = itemView.findViewById(R.id.cl01);
            mChecked = itemView.findViewById(R.id.checked);
            mStoreName = itemView.findViewById(R.id.storeName);
            mStoreAddres = itemView.findViewById(R.id.storeAddress);
            mKilometerTv = itemView.findViewById(R.id.kilometerTv);
        }

        public void setViews(int position) {
            final StoreBean storeBean = mList.get(position);
            // Tapping the row toggles this store: a selected one is cleared, otherwise it becomes
            // the only selection.
            mCL01.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (storeBean.isSelected()) setListClick(position, false);
                    else setListClick(position, true);
                }
            });
            // The tag stores the bound position, so the shared listener (the holder itself) knows
            // which row changed.
            mChecked.setTag(position);
            mChecked.setOnCheckedChangeListener(this);
            onBind = true;
            mChecked.setChecked(storeBean.isSelected());
            onBind = false;
            // Selected rows use the app's orange for name and address; others use black_87 for the
            // name and black_70 for the address.
            if (storeBean.isSelected()) {
                mStoreName.setTextColor(mContext.getResources().getColor(R.color.appOrange));
                mStoreAddres.setTextColor(mContext.getResources().getColor(R.color.appOrange));
            } else {
                mStoreName.setTextColor(mContext.getResources().getColor(R.color.black_87));
                mStoreAddres.setTextColor(mContext.getResources().getColor(R.color.black_70));
            }
            mStoreName.setText(storeBean.getName());
            mStoreAddres.setText(storeBean.getAddress());
            // The bean's distance is shown with a 米 suffix.
            mKilometerTv.setText(storeBean.getDistance() + "米");
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!onBind) {
                // The tag set in setViews supplies this row's position.
                int pos = (int) buttonView.getTag();
                setListClick(pos, isChecked);
            }
        }
    }

    /**
     * All flags are cleared first, so at most one store ends selected, and an unchecked click or
     * out-of-range position leaves none selected; the adapter does not rebind rows here, it only
     * tells the listener.
     */
    public void setListClick(int position, boolean isChecked) {
        // 设置所有显示状态以及选择状态为假
        for (int i = 0; i < mList.size(); i++) mList.get(i).setSelected(false);
        // 选择了就显示状态的改为真
        if (position >= 0 && position < mList.size() && isChecked) mList.get(position).setSelected(true);
        if (mListener != null) mListener.onItemCheckListener();
    }

    public List<StoreBean> getList() {
        return mList;
    }

    /**
     * Replaces the list and rebinds all rows.
     */
    public void setList(List<StoreBean> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public interface OnSelectorAdapterListener {
        void onItemCheckListener();
    }

}
