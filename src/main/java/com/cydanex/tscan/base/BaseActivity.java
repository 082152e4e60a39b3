/*
 * Base for the app's screens: setContentView runs before initView, so initView can already find
 * its views.
 */
package com.cydanex.tscan.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cydanex.tscan.util.SharedPreferencesUtil;

/**
 * Sets getLayout() as the content, then calls initView().
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * One shared preferences helper, used by subclasses for the user id and VIP flags.
     */
    protected SharedPreferencesUtil sharedPreferencesUtil = SharedPreferencesUtil.instanseShareUtil();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
        initView();
    }

    public abstract int getLayout();

    public abstract void initView();
}
