/*
 * Grid adapter that shows a list of picture strings as rounded images through GlideUtil, inflating
 * item_mine_ticking_img per cell and reusing rows through a holder kept in the view tag.
 * setPicImgs replaces the list and insertPicImgs extends it; both notify the grid so it redraws. A
 * long press on any picture posts a LongClickEvent on the default EventBus instead of acting
 * locally.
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
import com.cydanex.tscan.util.GlideUtil;
import com.cydanex.tscan.util.ViewUtil;
import com.cydanex.tscan.util.http.OtherUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 发布的打卡图片
 */
public class MineTickImgAdapter extends BaseAdapter {

    private Context context;
    private List<String> picImgs;
    private LayoutInflater mInflater;

    public MineTickImgAdapter(Context context) {
        this.context = context;
        picImgs = new ArrayList<>();
        mInflater = LayoutInflater.from(context);
    }


    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list, and
     * insertPicImgs calls, act on the same object.
     */
    public void setPicImgs(List<String> picImgs) {
        this.picImgs = picImgs;
        notifyDataSetChanged();
    }

    public void insertPicImgs(List<String> picImgs) {
        this.picImgs.addAll(picImgs);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return picImgs.size();
    }

    @Override
    public String getItem(int position) {
        return picImgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TickingMineViewHolder holder;
        // A new row is inflated and tagged with its holder only when OtherUtil.isEmpty reports no
        // recycled view; otherwise the holder stored in the tag is reused.
        if (OtherUtil.isEmpty(convertView)) {
            convertView = mInflater.inflate(R.layout.item_mine_ticking_img, null);
            holder = new TickingMineViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TickingMineViewHolder) convertView.getTag();
        }

        String picImg = picImgs.get(position);
        holder.niceImageView.setVisibility(View.VISIBLE);
        holder.niceImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                EventBus.getDefault().post(new LongClickEvent());
                return true;
            }
        });
        GlideUtil.showCircleRectangleImage(context, picImg, holder.niceImageView);

        return convertView;
    }

    class TickingMineViewHolder {

        private ImageView niceImageView;

        public TickingMineViewHolder(View view) {
            niceImageView = ViewUtil.find(view, R.id.nice_image_ticking);
        }
    }
}
