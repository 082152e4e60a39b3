/*
 * ViewPager adapter for full-screen image viewing: each page is a zoomable PhotoView created on
 * demand and filled by Glide from one URL in the list. The page view is itself the page key, so
 * destroyItem and isViewFromObject work on it directly. Tapping any page closes the hosting
 * activity.
 */
package com.cydanex.tscan.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.cydanex.tscan.util.LogUtil;

import java.util.List;

/**
 * 查看原图
 */
public class PhotoImageAdapter extends PagerAdapter {

    public static final String TAG = PhotoImageAdapter.class.getSimpleName();

    private List<String> imageUrls;
    private AppCompatActivity activity;

    public PhotoImageAdapter(List<String> imageUrls, AppCompatActivity activity) {
        this.imageUrls = imageUrls;
        this.activity = activity;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        String url = imageUrls.get(position);
        final PhotoView photoView = new PhotoView(activity);
        // Glide loads asynchronously, so the page is added to the container before its image
        // arrives.
        Glide.with(activity).load(url).into(photoView);
        container.addView(photoView);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.i(TAG, "onClick: ");
                activity.finish();
            }
        });
        return photoView;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages rather than failing.
        return imageUrls != null ? imageUrls.size() : 0;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the ViewPager drop and rebuild every page after notifyDataSetChanged
        // instead of keeping the existing ones.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
