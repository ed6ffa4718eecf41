/*
 * Builds the rows of a RecyclerView from the item_specialtopic_title01_rv01 layout.
 * onCreateViewHolder inflates each row and wraps it in a ViewHolder. The holder looks up the icon,
 * title, content, time, viewing icon and viewer-count widgets once, so that later binding can
 * reuse them.
 */
package com.selmerix.tiptop.special_topic.recyclerview_adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmerix.tiptop.R;

//主题的recyclerviewAdapter
public class SpecialTopic_RecyclerViewAdapterRV01 extends RecyclerView.Adapter<SpecialTopic_RecyclerViewAdapterRV01.ViewHolder>{

    @Override

    public void onBindViewHolder(ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false resolves the layout's LayoutParams against the
        // RecyclerView. It still leaves attaching and recycling the row to the RecyclerView
        // itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_specialtopic_title01_rv01,parent,false);
        SpecialTopic_RecyclerViewAdapterRV01.ViewHolder holder = new SpecialTopic_RecyclerViewAdapterRV01.ViewHolder(view);
        return holder;
    }
 static     class ViewHolder extends RecyclerView.ViewHolder {
        //图标
        ImageView specialtopic_title01_rv01_Img;
        //主题
        TextView  specialtopic_title01_rv01_name;
        //内容
        TextView  specialtopic_title01_rv01_tv02;
        //时间
        TextView  specialtopic_title01_rv01_time;
        //观看
        ImageView specialtopic_title01_rv01_guankan;
        //观看人数
        TextView  specialtopic_title01_rv01_number;

        public ViewHolder(View view) {
            super(view);
            // Each lookup runs once, when the row view is created. Recycled holders keep these
            // references, so binding never searches the view tree again. A null field means that
            // id is absent from the inflated layout.
            specialtopic_title01_rv01_Img= view.findViewById(R.id.specialtopic_title01_rv01_Img);
            specialtopic_title01_rv01_name= view.findViewById(R.id.specialtopic_title01_rv01_name);
            specialtopic_title01_rv01_tv02= view.findViewById(R.id.specialtopic_title01_rv01_tv02);
            specialtopic_title01_rv01_time= view.findViewById(R.id.specialtopic_title01_rv01_time);
            specialtopic_title01_rv01_guankan= view.findViewById(R.id.specialtopic_title01_rv01_guankan);
            specialtopic_title01_rv01_number= view.findViewById(R.id.specialtopic_title01_rv01_number);
        }
    }
}
