/*
 * Supplies the pages of a rotating banner. When no StoreBannerBean list is set, or the list is
 * empty, it shows two bundled pictures. Otherwise it shows one page per bean, with the picture
 * loaded by Glide from pic_path. getCount and getView apply the same empty test, so a position
 * always falls within whichever source is in use.
 */
package com.selmerix.tiptop.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;
import com.selmerix.tiptop.R;
import com.selmerix.tiptop.bean.StoreBannerBean;

import java.util.List;

/**
 * 轮播图
 */
public class RollPagerViewAdapter extends StaticPagerAdapter {


    /**
     * Fallback pictures used only while the bean list is null or empty; their count becomes the
     * page count.
     */
    private int[] adapterImages = new int[]{R.mipmap.pic_baokuanbanner, R.mipmap.pic_yushoubanner};
    private List<StoreBannerBean> adapterImagesList;

    public RollPagerViewAdapter(List<StoreBannerBean> lists) {
        this.adapterImagesList = lists;

    }

    public List<StoreBannerBean> getAdapterImagesList() {
        return adapterImagesList;
    }

    /**
     * Swapping the list also changes which source getCount and getView use, so the pager is
     * notified.
     */
    public void setAdapterImagesList(List<StoreBannerBean> adapterImagesList) {
        this.adapterImagesList = adapterImagesList;
        notifyDataSetChanged();
    }

    @Override
    public View getView(ViewGroup container, final int position) {
        // Each page is a new ImageView that fills the container and is stretched with FIT_XY,
        // which ignores the picture's aspect ratio.
        ImageView view = new ImageView(container.getContext());
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if(adapterImagesList == null || adapterImagesList.size() == 0){
            view.setImageResource(adapterImages[position]);
        }else{
            Glide.with(container.getContext())
                    .load("https://pic.shop.example/static/ggshop/v3/" + adapterImagesList.get(position).getPic_path())
                    .into(view);
            StoreBannerBean bean = adapterImagesList.get(position);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

        }
        return view;
    }

    @Override
    public int getCount() {
        return adapterImagesList == null || adapterImagesList.size() == 0 ? adapterImages.length : adapterImagesList.size();
    }
}
