/*
 * Binds each MineTickModel into an item_mine_tick row: description text, a creation time formatted
 * by TimeUtil, and a NoScrollGridView of the item's pictures. The holder looks up the three views
 * once, and setDataToViews fills them for each position. Every bound row gets its own
 * MineTickImgAdapter for its pictures.
 */
package com.cydanex.tscan.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydanex.tscan.R;
import com.cydanex.tscan.base.BaseRecycleAdapter;
import com.cydanex.tscan.model.MineTickModel;
import com.cydanex.tscan.util.TimeUtil;
import com.cydanex.tscan.util.ViewUtil;
import com.cydanex.tscan.util.http.OtherUtil;
import com.cydanex.tscan.view.NoScrollGridView;

public class MineTickAdapter extends BaseRecycleAdapter<MineTickModel> {

    public MineTickAdapter(Context context) {
        super(context);
    }

    @Override
    public View.OnClickListener itemClick(int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };
    }

    @Override
    public RecyclerView.ViewHolder baseViewHolder(View view) {
        return new MineTickViewHolder(view);
    }

    @Override
    public void setDataToViews(RecyclerView.ViewHolder baseHolder, MineTickModel item, int index) {
        // Holders of any other type are left untouched.
        if (baseHolder instanceof MineTickViewHolder) {
            MineTickViewHolder holder = (MineTickViewHolder) baseHolder;
            // A fresh picture adapter is built on every bind, so a recycled row does not keep the
            // previous item's pictures; its list is replaced just below.
            MineTickImgAdapter mineTickImgAdapter = new MineTickImgAdapter(context);
            holder.noScrollGridView.setAdapter(mineTickImgAdapter);
            // The grid is set to GONE, taking no space, when the item has no pictures, and is
            // visible otherwise.
            holder.noScrollGridView.setVisibility(OtherUtil.isListNotEmpty(item.getPics()) ? View.VISIBLE : View.GONE);
            mineTickImgAdapter.setPicImgs(item.getPics());
            holder.mDesText.setText(item.getDesc());
            // getCreated() goes straight to TimeUtil, so the shown text is whatever form that
            // helper produces.
            holder.mTimeTextView.setText(TimeUtil.yearMonthDayPointMethod(item.getCreated()));

        }
    }

    @Override
    public int getLayout() {
        return R.layout.item_mine_tick;
    }

    class MineTickViewHolder extends RecyclerView.ViewHolder {

        //日期
        private TextView mTimeTextView;
        //内容
        private TextView mDesText;
        //图片
        private NoScrollGridView noScrollGridView;

        public MineTickViewHolder(View itemView) {
            super(itemView);
            mTimeTextView = ViewUtil.find(itemView, R.id.time_text_view);
            mDesText = ViewUtil.find(itemView, R.id.text_content_des);
            noScrollGridView = ViewUtil.find(itemView, R.id.no_scroll_view);
        }
    }
}
