/*
 * RecyclerView adapter base that keeps items in lists and leaves layout, holder creation, binding
 * and click handling to subclasses. onCreateViewHolder inflates getLayout() into a holder from
 * baseViewHolder. onBindViewHolder binds the item at the position and attaches the listener from
 * itemClick. insertLists and insertOneModel append and announce only the new range, while setLists
 * swaps in the caller's list and redraws everything.
 */
package com.cydanex.tscan.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cydanex.tscan.util.http.OtherUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecycleAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<T> lists;
    private LayoutInflater mInflater;
    protected Context context;

    public List<T> getLists() {
        return lists;
    }

    /**
     * Example: with 3 items, adding 2 makes the size 5, so the announced range starts at 5 - 2 = 3
     * with count 2.
     */
    public void insertLists(List<T> lists) {
        this.lists.addAll(lists);
        // new items start at the old end of the list
        notifyItemRangeInserted(this.lists.size() - lists.size(), lists.size());
    }

    public void insertOneModel(T model) {
        this.lists.add(model);
        notifyItemRangeInserted(this.lists.size() - 1, 1);
    }

    public void setLists(List<T> lists) {
        this.lists = lists;
        notifyDataSetChanged();
    }


    public BaseRecycleAdapter(Context context) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        lists = new ArrayList<>();
    }

    public abstract int getLayout();

    public abstract RecyclerView.ViewHolder baseViewHolder(View view);

    public abstract void setDataToViews(RecyclerView.ViewHolder baseViewHolder, T baseModel, int position);

    public abstract View.OnClickListener itemClick(int pos);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        //创建出holder
        return baseViewHolder(mInflater.inflate(getLayout(), viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        setDataToViews(viewHolder, this.lists.get(i), i);
        // A listener is set on every bind, because a recycled item view would otherwise keep the
        // listener built for its previous position.
        viewHolder.itemView.setOnClickListener(itemClick(i));
    }

    @Override
    public int getItemCount() {
        if (OtherUtil.isListNotEmpty(lists)) {
            return lists.size();
        } else {
            return 0;
        }
    }
}
