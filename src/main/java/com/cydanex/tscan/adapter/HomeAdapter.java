/*
 * Binds saved recognition records into home-list rows, showing name, time, a rounded thumbnail and
 * the recognised words. A tapped row first checks that its picture still exists on disk. If it
 * does, the path, camera flag and raw result JSON go as extras to AutoResultActivity. If it does
 * not, a HomePicErrorEvent with the path and position is posted on EventBus for a subscriber
 * elsewhere to handle.
 */
package com.cydanex.tscan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydanex.tscan.R;
import com.cydanex.tscan.base.BaseRecycleAdapter;
import com.cydanex.tscan.event.HomePicErrorEvent;
import com.cydanex.tscan.ui.AutoResultActivity;
import com.cydanex.tscan.util.GlideUtil;
import com.cydanex.tscan.util.ViewUtil;
import com.cydanex.tscan.util.db.model.DiscernModel;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;

/**
 * 首页识别历史列表
 */
public class HomeAdapter extends BaseRecycleAdapter<DiscernModel> {

    public HomeAdapter(Context context) {
        super(context);
    }

    @Override
    public View.OnClickListener itemClick(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is fixed when the listener is made, while lists is read only at
                // click time.
                DiscernModel model = lists.get(position);
                if (new File(model.getFilePath()).exists()) {
                    Intent intent = new Intent(context, AutoResultActivity.class);
                    intent.putExtra("imagePath", model.getFilePath());
                    intent.putExtra("isCamera", model.isCamera());
                    intent.putExtra("dis_data", model.getDiscernResult());
                    context.startActivity(intent);
                } else {
                    //图片已经被删除
                    EventBus.getDefault().post(new HomePicErrorEvent(model.getFilePath(), position));
                }
            }
        };
    }

    @Override
    public RecyclerView.ViewHolder baseViewHolder(View view) {
        return new HomeViewHolder(view);
    }

    @Override
    public void setDataToViews(RecyclerView.ViewHolder baseHolder, DiscernModel item, int index) {
        // A holder not made by baseViewHolder is left untouched.
        if (baseHolder instanceof HomeViewHolder) {
            HomeViewHolder holder = (HomeViewHolder) baseHolder;
            holder.mNameText.setText(item.getFileName());
            holder.mTimeText.setText(item.getDateTime());
            holder.mResultText.setText(resultText(item.getDiscernResult()));
            GlideUtil.showCircleRectangleImage(context, item.getFilePath(), holder.mPicImg);
        }
    }

    //识别结果 json 中 data 的文字
    private String resultText(String result) {
        StringBuffer stringBuffer = new StringBuffer();
        try {
            // A missing data key makes data null; the NullPointerException from length() is caught
            // and an empty string is returned.
            JSONArray data = new JSONObject(result).optJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                // Every element is followed by a space; for example, {"data":["ab","cd"]} gives
                // "ab cd ".
                stringBuffer.append(data.optString(i));
                stringBuffer.append(" ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuffer.toString();
    }

    @Override
    public int getLayout() {
        return R.layout.item_home;
    }

    /**
     * Caches the four views of item_home, so binding a row does not look them up again.
     */
    class HomeViewHolder extends RecyclerView.ViewHolder {

        //缩略图
        private ImageView mPicImg;
        //名称
        private TextView mNameText;
        //日期
        private TextView mTimeText;
        //识别结果
        private TextView mResultText;

        public HomeViewHolder(View itemView) {
            super(itemView);
            mPicImg = ViewUtil.find(itemView, R.id.item_pic_image);
            mNameText = ViewUtil.find(itemView, R.id.item_name_text);
            mTimeText = ViewUtil.find(itemView, R.id.item_time_text);
            mResultText = ViewUtil.find(itemView, R.id.item_result_text);
        }
    }
}
