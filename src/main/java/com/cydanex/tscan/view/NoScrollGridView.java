/*
 * A GridView that always measures its full height, so every row shows inside a scrolling parent.
 */
package com.cydanex.tscan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的GridView：在可滚动的父布局中显示全部行
 */
public class NoScrollGridView extends GridView {

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the size in the low 30 bits, so MAX_VALUE >> 2 is the largest size
        // that fits; AT_MOST with it makes GridView measure the height of all rows.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
