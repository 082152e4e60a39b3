/*
 * Grid adapter for picking up to four pictures. Each picture cell shows a rounded local image with
 * an optional delete badge, and while fewer than four are present one extra trailing cell acts as
 * an add button. User actions are posted on the default EventBus rather than handled here:
 * TickingImgEvent from the add cell, TickingDeleteEvent with the cell position from a delete
 * badge, and LongClickEvent from a long press on a picture. List changes go through setPicImgs or
 * insertPicImgs, which notify the grid to redraw.
 */
package com.cydanex.tscan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cydanex.tscan.R;
import com.cydanex.tscan.event.LongClickEvent;
import com.cydanex.tscan.event.TickingDeleteEvent;
import com.cydanex.tscan.event.TickingImgEvent;
import com.cydanex.tscan.model.TickingPicModel;
import com.cydanex.tscan.util.GlideUtil;
import com.cydanex.tscan.util.ViewUtil;
import com.cydanex.tscan.util.http.OtherUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TickingImgAdapter extends BaseAdapter {

    private Context context;
    private List<TickingPicModel> picImgs;
    private LayoutInflater mInflater;


    public TickingImgAdapter(Context context) {
        this.context = context;
        picImgs = new ArrayList<>();
        mInflater = LayoutInflater.from(context);
    }


    /**
     * Returns the live list, not a copy; edits made through it appear only after the grid is
     * notified.
     */
    public List<TickingPicModel> getPicImgs() {
        return picImgs;
    }

    public void setPicImgs(List<TickingPicModel> picImgs) {
        this.picImgs = picImgs;
        notifyDataSetChanged();
    }

    /**
     * Appends to whatever list is current, including one handed in through setPicImgs.
     */
    public void insertPicImgs(TickingPicModel picImg) {
        this.picImgs.add(picImg);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // The extra cell is the add button. Example: 2 pictures give 3 cells (positions 0 and 1
        // are pictures, position 2 is the add button); 4 pictures give 4 cells and no add button.
        return picImgs.size() == 4 ? picImgs.size() : picImgs.size() + 1;
    }

    /**
     * Only positions below picImgs.size() have an entry; the add cell has none.
     */
    @Override
    public TickingPicModel getItem(int position) {
        return picImgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TickingViewHolder holder;
        if (OtherUtil.isEmpty(convertView)) {
            convertView = mInflater.inflate(R.layout.item_ticking_img, null);
            holder = new TickingViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TickingViewHolder) convertView.getTag();
        }

        // Below four pictures, the position equal to the list size is the add cell; at four, every
        // cell is a picture.
        if (picImgs.size() < 4) {//动态列表没有满4条的情况下

            if (position == picImgs.size()) {//最后一位：添加按钮

                holder.itemImgTick.setVisibility(View.VISIBLE);
                holder.niceImageView.setVisibility(View.GONE);
                holder.mDeleteImg.setVisibility(View.GONE);
                // Rows are recycled between cell kinds, so the hidden delete badge's listener is
                // cleared to keep a former picture cell's handler from firing here.
                holder.mDeleteImg.setOnClickListener(null);
                holder.itemImgTick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //添加大图
                        EventBus.getDefault().post(new TickingImgEvent());
                    }
                });
            } else {
                //已有图片的位置

                TickingPicModel picImg = picImgs.get(position);

                holder.itemImgTick.setVisibility(View.GONE);
                holder.niceImageView.setVisibility(View.VISIBLE);
                // Clears the add handler this view may still carry from an earlier use as the add
                // cell.
                holder.itemImgTick.setOnClickListener(null);
                holder.niceImageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        EventBus.getDefault().post(new LongClickEvent());
                        return true;
                    }
                });
                // The badge appears only when isCanDelete() is true; the click listener is set
                // either way, but a GONE view receives no taps.
                holder.mDeleteImg.setVisibility(picImg.isCanDelete() ? View.VISIBLE : View.GONE);
                holder.mDeleteImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Sends the position captured at bind time, which matches the list index
                        // only until the list changes and the grid redraws.
                        EventBus.getDefault().post(new TickingDeleteEvent(position));
                    }
                });

                // getZipImg() supplies the shown image, which GlideUtil loads as a file image.
                GlideUtil.showCircleRectangleFileImage(context, picImg.getZipImg(), holder.niceImageView);
            }
        } else {

            // Full list: the same picture binding as above, with no add cell.
            TickingPicModel picImg = picImgs.get(position);

            holder.itemImgTick.setVisibility(View.GONE);
            holder.niceImageView.setVisibility(View.VISIBLE);
            holder.itemImgTick.setOnClickListener(null);
            holder.niceImageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    EventBus.getDefault().post(new LongClickEvent());
                    return true;
                }
            });

            holder.mDeleteImg.setVisibility(picImg.isCanDelete() ? View.VISIBLE : View.GONE);
            holder.mDeleteImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    EventBus.getDefault().post(new TickingDeleteEvent(position));
                }
            });

            GlideUtil.showCircleRectangleFileImage(context, picImg.getZipImg(), holder.niceImageView);
        }


        return convertView;
    }

    class TickingViewHolder {

        private ImageView itemImgTick;
        private ImageView niceImageView;
        private ImageView mDeleteImg;

        public TickingViewHolder(View view) {
            itemImgTick = ViewUtil.find(view, R.id.item_image_ticking);
            niceImageView = ViewUtil.find(view, R.id.nice_image_ticking);
            mDeleteImg = ViewUtil.find(view, R.id.item_delete_image);
        }
    }
}
