/*
 * A plain ViewPager subclass, built from layout XML through its only constructor, with no
 * behaviour of its own.
 */
package com.cydanex.tscan.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * 图片查看器的ViewPager
 */
public class PhotoViewPager extends ViewPager {

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
