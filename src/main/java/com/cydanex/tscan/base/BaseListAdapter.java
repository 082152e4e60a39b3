/*
 * Generic ListView adapter: a subclass supplies a layout id, a holder factory and a binder.
 * getView inflates a row only when no recycled view is offered, and caches the holder in the
 * view's tag. The rows come from mDatas; setmDatas swaps in the caller's list, and insertDatas
 * appends to the current one, and both redraw the whole list.
 */
package com.cydanex.tscan.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    /**
     * Starts empty, so getCount returns 0 before any data arrives. After setmDatas this is the
     * caller's own list, so insertDatas adds into that same object.
     */
    protected List<T> mDatas = new ArrayList<>();
    private LayoutInflater mInflater;
    protected Context context;

    public List<T> getmDatas() {
        return  this.mDatas;
    }

    public BaseListAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setmDatas(List<T> datas){
        this.mDatas = datas;
        notifyDataSetChanged();
    }

    public void insertDatas(List<T> lists){
        this.mDatas.addAll(lists);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return  mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    public abstract int getLayout();

    @Override
    public long getItemId(int position) {
        return position;
    }

    public abstract BaseListViewHolder viewHolder(View baseView);
    public abstract void bindDataToView(BaseListViewHolder baseViewHolder,T baseInfo,int positon);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseListViewHolder listViewHolder = null;
        // A recycled row already carries its holder in the tag, so only fresh rows pay for
        // inflation and holder creation.
        if (convertView == null) {
            convertView = mInflater.inflate(getLayout(), null);
            listViewHolder = viewHolder(convertView);
            convertView.setTag(listViewHolder);
        } else {
            listViewHolder = (BaseListViewHolder) convertView.getTag();
        }

        bindDataToView(listViewHolder,mDatas.get(position),position);

        return convertView;
    }

}
