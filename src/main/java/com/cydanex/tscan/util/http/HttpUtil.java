/*
 * Wraps the xUtils HTTP client. Post and Get start asynchronous requests, report through an
 * HttpCallBack and return a handle that can cancel them. postfile sends a multipart form of fields
 * and files and blocks until the body arrives as a String. postmultifile is the same call under
 * another name.
 */
package com.cydanex.tscan.util.http;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.Map;

public class HttpUtil {

    /**
     * Form POST of key/value pairs; the callback is answered on the main thread.
     */
    public static <T> Callback.Cancelable Post(String url, HttpCallBack<T> callBack, String... keyValues) {
        RequestParams params = new RequestParams(url);
        // keyValues alternates key and value. The i + 1 check drops a trailing key that has no
        // value, so ("a", "1", "b") sends only a=1.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.addBodyParameter(keyValues[i], keyValues[i + 1]);
        }
        return x.http().post(params, callBack);
    }

    public static <T> Callback.Cancelable Get(String url, HttpCallBack<T> callBack) {
        return x.http().get(new RequestParams(url), callBack);
    }

    /**
     * Blocking multipart POST of fields and files; gives back the body. Not for the main thread.
     */
    public static String postfile(String url, Map<String, String> params, Map<String, File> files) throws Exception {
        RequestParams requestParams = new RequestParams(url);
        // Multipart encoding lets the File values below go out as file parts next to the text
        // fields.
        requestParams.setMultipart(true);
        // Both maps are iterated directly, so neither may be null; an empty map adds nothing.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            requestParams.addBodyParameter(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, File> entry : files.entrySet()) {
            requestParams.addBodyParameter(entry.getKey(), entry.getValue());
        }
        try {
            return x.http().postSync(requestParams, String.class);
        } catch (Throwable throwable) {
            // Any failure from postSync, Errors included, is wrapped, so callers only have to
            // handle Exception.
            throw new Exception(throwable);
        }
    }

    public static String postmultifile(String url, Map<String, String> params, Map<String, File> files) throws Exception {
        return postfile(url, params, files);
    }
}
