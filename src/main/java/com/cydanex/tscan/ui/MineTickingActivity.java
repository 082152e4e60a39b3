/*
 * Fetches the signed-in user's feedback list from the server and shows it in a RecyclerView, or an
 * empty-state layout when there is nothing to show. initView wires up the views and calls
 * toGetTickingDataMethod once; the request sends the saved user id, the current page and a page
 * size of 10. The success callback parses the JSON into MineTickModel objects and passes them to
 * MineTickAdapter.
 */
package com.cydanex.tscan.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydanex.tscan.R;
import com.cydanex.tscan.base.Constants;
import com.cydanex.tscan.adapter.MineTickAdapter;
import com.cydanex.tscan.base.BaseActivity;
import com.cydanex.tscan.dialog.LoadingDialog;
import com.cydanex.tscan.model.MineTickModel;
import com.cydanex.tscan.util.LogUtil;
import com.cydanex.tscan.util.ViewUtil;
import com.cydanex.tscan.util.http.HttpCallBack;
import com.cydanex.tscan.util.http.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**************************************************
 * @Function:   我的反馈
 **************************************************/
public class MineTickingActivity extends BaseActivity{
    /**
     * Log tag, the fully qualified class name.
     */
    private final String TAG=MineTickingActivity.class.getName();

    private ImageView mBackImg;
    private LinearLayout mEnptyLayout;
    private RecyclerView mFeedRecycleView;
    private LoadingDialog loadingDialog;

    /**
     * Receives each parsed page of feedback items.
     */
    private MineTickAdapter mineTickAdapter;
    //从第一页开始
    private int page=1;

    @Override
    public int getLayout() {
        return R.layout.activity_mine_ticking;
    }

    @Override
    public void initView() {
        loadingDialog=LoadingDialog.newInstance();
        mEnptyLayout=ViewUtil.find(this,R.id.empty_ticking_layout);
        mFeedRecycleView=ViewUtil.find(this,R.id.mine_feed_recycle_view);
        mBackImg=ViewUtil.find(this,R.id.mine_tick_back_image);


        // A default LinearLayoutManager lays the items out as a vertical list.
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        mFeedRecycleView.setLayoutManager(linearLayoutManager);

        mineTickAdapter=new MineTickAdapter(this);
        mFeedRecycleView.setAdapter(mineTickAdapter);

        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Loading starts as soon as the views are ready.
        toGetTickingDataMethod();
    }

    private void toGetTickingDataMethod(){
        loadingDialog.showDialog(this,true);
        // User id stored by the login screen and sent as "uid".
        String userIdStr=sharedPreferencesUtil.getUserIdStr(this);


        HttpUtil.Post(Constants.GET_TICKING, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                try{
                    LogUtil.i(TAG,"我的反馈信息："+t);
                    // Closed before parsing, so the dialog goes away even if parsing fails.
                    loadingDialog.cancle();
                    JSONObject jsonObject=new JSONObject(t);
                    int errorCode=jsonObject.optInt("error");
                    JSONObject dataObj=jsonObject.optJSONObject("data");
                    int total=dataObj.optInt("total");
                    // The empty check runs before the error code is read. On page 1 with a total
                    // of 0, the empty layout is shown whatever "error" holds.
                    if(page==1&&total==0){
                        mEnptyLayout.setVisibility(View.VISIBLE);
                        mFeedRecycleView.setVisibility(View.GONE);
                        return;
                    }
                    // A non-zero error leaves both views as they were.
                    if(errorCode==0){
                        mEnptyLayout.setVisibility(View.GONE);
                        mFeedRecycleView.setVisibility(View.VISIBLE);
                        JSONArray listArray=dataObj.optJSONArray("list");
                        List<MineTickModel> mineTicks=new ArrayList<>();
                        // Each array element becomes one MineTickModel, in server order.
                        for(int i=0;i<listArray.length();i++){
                            mineTicks.add(new MineTickModel(listArray.optJSONObject(i)));
                        }
                        // The adapter receives the whole parsed list in a single call.
                        mineTickAdapter.setLists(mineTicks);
                    }
                }catch (Exception e){
                    // Any exception while parsing shows the empty layout instead of the list.
                    mEnptyLayout.setVisibility(View.VISIBLE);
                    mFeedRecycleView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // A failed request only closes the loading dialog; the views keep their layout
                // state.
                loadingDialog.cancle();
            }
        },"uid",userIdStr,"page",String.valueOf(page),"page_size","10");
    }


}
