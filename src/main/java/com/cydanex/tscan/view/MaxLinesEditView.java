/*
 * An EditText built only from layout XML by its one constructor, whose getContentText returns the
 * current text as a plain String.
 */
package com.cydanex.tscan.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 反馈内容输入框
 */
public class MaxLinesEditView extends AppCompatEditText {

    public MaxLinesEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getContentText() {
        return getText().toString();
    }
}
