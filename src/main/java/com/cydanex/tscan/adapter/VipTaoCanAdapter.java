/*
 * List adapter that shows each VipTaoCanModel as an item_vip_taocan card with title, price,
 * description and a recommended badge. The card's selected state comes only from the model's
 * isClicked flag. A tap only posts ItemVipTaoCanEvent with the row index on the default EventBus,
 * so the highlight changes only after the models are updated and the row is bound again.
 */
package com.cydanex.tscan.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydanex.tscan.R;
import com.cydanex.tscan.base.BaseListAdapter;
import com.cydanex.tscan.base.BaseListViewHolder;
import com.cydanex.tscan.event.ItemVipTaoCanEvent;
import com.cydanex.tscan.model.VipTaoCanModel;
import com.cydanex.tscan.util.ViewUtil;

import org.greenrobot.eventbus.EventBus;

public class VipTaoCanAdapter extends BaseListAdapter<VipTaoCanModel> {
    public VipTaoCanAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseListViewHolder viewHolder(View view) {
        return new VipTaoCanViewHolder(view);
    }

    @Override
    public void bindDataToView(BaseListViewHolder baseHolder, final VipTaoCanModel item, final int index) {

        if (baseHolder instanceof VipTaoCanViewHolder) {
            VipTaoCanViewHolder holder = ((VipTaoCanViewHolder) baseHolder);
            // getMoney() is shown exactly as String.valueOf renders it, with no currency or number
            // formatting added here.
            holder.mVipPriceText.setText(String.valueOf(item.getMoney()));
            holder.mTitleText.setText(item.getTitle());
            holder.mTextDes.setText(item.getDesc());
            holder.mItemContentLayout.setSelected(item.isClicked());
            // The badge shows only when is_recommend equals exactly 1; any other value hides it.
            holder.mTuiJianImg.setVisibility(item.getIs_recommend() == 1 ? View.VISIBLE : View.GONE);
            holder.mItemContentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // index is final so the anonymous listener can capture it; it is the position
                    // at bind time.
                    EventBus.getDefault().post(new ItemVipTaoCanEvent(index));
                }
            });
        }

    }

    @Override
    public int getLayout() {
        return R.layout.item_vip_taocan;
    }

    class VipTaoCanViewHolder extends BaseListViewHolder {

        //标题
        private TextView mTitleText;
        //推荐
        private ImageView mTuiJianImg;
        //价格
        private TextView mVipPriceText;
        //描述
        private TextView mTextDes;
        //线性布局
        private LinearLayout mItemContentLayout;

        public VipTaoCanViewHolder(View view) {
            mTitleText = ViewUtil.find(view, R.id.vip_title_text);
            mVipPriceText = ViewUtil.find(view, R.id.vip_price_text);
            mTextDes = ViewUtil.find(view, R.id.mdes_text_view);
            mTuiJianImg = ViewUtil.find(view, R.id.vip_tuijian_img);
            mItemContentLayout = ViewUtil.find(view, R.id.item_content_layout);
        }
    }
}
