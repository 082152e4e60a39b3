/*
 * Loads images through Glide, cropped to fill the view with rounded corners, and clears Glide's
 * caches.
 */
package com.cydanex.tscan.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.io.File;

public class GlideUtil {
    //圆角大小(px)
    private static final int ROUND_RADIUS = 12;

    /**
     * 清除图片缓存：内存缓存在主线程清，磁盘缓存在子线程清
     */
    public static void clearImageAllCache(final Context context) {
        // Glide requires clearMemory on the main thread and clearDiskCache off it, so this method
        // must be called from the main thread.
        Glide.get(context).clearMemory();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(context).clearDiskCache();
            }
        }).start();
    }

    public static void showCircleRectangleImage(Context context, String url, ImageView imageView) {
        // CenterCrop runs before RoundedCorners, so the corners are rounded on the already cropped
        // bitmap.
        Glide.with(context).load(url).transform(new CenterCrop(), new RoundedCorners(ROUND_RADIUS)).into(imageView);
    }

    public static void showCircleRectangleFileImage(Context context, File file, ImageView imageView) {
        Glide.with(context).load(file).transform(new CenterCrop(), new RoundedCorners(ROUND_RADIUS)).into(imageView);
    }
}
