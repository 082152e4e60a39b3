/*
 * Shows a list of image paths or URLs in a swipeable pager. The list comes from the launching
 * intent's "pics" extra, and PhotoImageAdapter builds the pages, starting at the first image.
 */
package com.cydanex.tscan.ui;

import androidx.viewpager.widget.ViewPager;

import com.cydanex.tscan.R;
import com.cydanex.tscan.adapter.PhotoImageAdapter;
import com.cydanex.tscan.base.BaseActivity;
import com.cydanex.tscan.util.ViewUtil;
import com.cydanex.tscan.view.PhotoViewPager;

import java.util.ArrayList;

/**************************************************
 * @Function: 图片查看器
 **************************************************/
public class PhotoViewActivity extends BaseActivity {
    public static final String TAG = PhotoViewActivity.class.getSimpleName();

    private PhotoViewPager mViewPager;

    private PhotoImageAdapter adapter;

    private ArrayList<String> pics;

    @Override
    public int getLayout() {
        return R.layout.activity_photo_view;
    }

    @Override
    public void initView() {
        mViewPager=ViewUtil.find(this,R.id.photo_view_pager);
        // The caller must put a serializable ArrayList of strings under "pics"; the cast assumes
        // that type.
        pics = (ArrayList<String>) getIntent().getSerializableExtra("pics");

        adapter = new PhotoImageAdapter(pics,this);
        mViewPager.setAdapter(adapter);
        // Opens on the first image without a scroll animation.
        mViewPager.setCurrentItem(0,false);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            // Only defers to the base class, so changing pages triggers no extra action here.
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
            }
        });
    }
}
