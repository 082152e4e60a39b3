package com.cydanex.tscan.util.http;

import org.xutils.common.Callback;

/**
 * The callback of every Post and Get: callers give onSuccess and onError.
 */
public abstract class HttpCallBack<T> implements Callback.CommonCallback<T> {

    @Override
    public void onCancelled(CancelledException cex) {
    }

    @Override
    public void onFinished() {
    }
}
