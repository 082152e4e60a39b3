/*
 * Sends HTTP POST requests on a new background thread and reports the outcome through
 * HttpCallBackInterface. Each request thread posts its result to the shared handler as a Message:
 * what 1 carries the callback and the response body, and what 2 carries only the callback.
 * handleMessage then calls onSuccess or onFailure on the handler's thread. Two entry points exist.
 * One sends a raw byte array. The other builds a URL-encoded form from key/value pairs and follows
 * 301 and 302 redirects by posting again.
 */
package com.cydanex.tscan.util.https;

import android.os.Handler;
import android.os.Message;

import com.cydanex.tscan.util.http.OtherUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class HttpUrl {
    /**
     * Single shared instance, so every request reports through the same handler.
     */
    private static HttpUrl http;
    private String CHARSET = "utf-8";

    public HttpUrl() {
    }

    /**
     * Creates the instance inside the class lock when OtherUtil.isEmpty reports the field empty.
     * This keeps two threads from building separate instances, each with its own handler.
     */
    private static HttpUrl getInstance() {
        synchronized (HttpUrl.class) {
            if (OtherUtil.isEmpty(http)){
                http = new HttpUrl();
            }
        }
        return http;
    }

    /**
     * The bytes are sent exactly as given, so the caller must encode them to match the form
     * Content-Type.
     */
    public  static void Post(String url, final HttpCallBackInterface callBack, final byte[] bytes){
        getInstance().post(url,callBack,bytes);

    }
    private void post(final String urlString, final HttpCallBackInterface callBack, final byte[] bytes) {
        new Thread() {
            @Override
            public void run() {
                try {
                    URL url = new URL(urlString);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.setDoOutput(true);// 允许写出
                    con.setDoInput(true);// 允许读入
                    con.setUseCaches(false);// 不使用缓存
                    con.setRequestMethod("POST");// 请求方式
                    //请求参数的类型
                    con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    //设置字符集
                    con.setRequestProperty("Charset", CHARSET);
                    DataOutputStream dos = new DataOutputStream(con.getOutputStream());

                    // A null bytes array throws here, and the catch reports failure.
                    dos.write(bytes); // 写出请求参数
                    dos.flush();
                    dos.close();

                    // The status code is not checked, but getInputStream throws for error
                    // statuses, so those go through the catch and report failure.
                    con.getResponseCode();// 获取响应码

                    InputStream is = con.getInputStream();
                    String result = inStream2String(is);
                    is.close();
                    con.disconnect();
                    // Packs the callback and body as objs[0] and objs[1], which handleMessage
                    // reads with what 1.
                    sendObjes(handler, 1, callBack, result);
                } catch (Exception e) {
                    // Only the callback is sent, so onFailure receives an empty string.
                    sendObjes(handler, 2, callBack);
                    e.printStackTrace();
                }
            }
        }.start();
    }


    /**
     * post请求
     * @param url 接口地址
     * @param callBack 回调
     * @param parameter 参数  0:key,1:值
     */
    public static void Post(String url, final HttpCallBackInterface callBack,final String... parameter) {
        getInstance().post(url,callBack,parameter);

    }


    private void post(final String urlString, final HttpCallBackInterface callBack,final String... parameter) {
        new Thread() {
            @Override
            public void run() {
                try {
                    StringBuilder param = new StringBuilder();
                    // Parameters are read as alternating key and value, and the loop index moves
                    // by two each round. For example, ("a","1","b","2 x") builds "a=1&b=2+x". An
                    // odd count throws on the missing value, which is reported as failure.
                    for (int i = 0; i < parameter.length; i++) {
                        String key, value, flag = "";
                        if (i > 0) {
                            flag = "&";
                        }
                        key = parameter[i];
                        value = parameter[++i];
                        //utf-8编码
                        param.append(flag).append(URLEncoder.encode(key, CHARSET)).append("=").append(URLEncoder.encode(value, CHARSET));
                    }
                    String data = param.toString();
                    URL url = new URL(urlString);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.setDoOutput(true);// 允许写出
                    con.setDoInput(true);// 允许读入
                    con.setUseCaches(false);// 不使用缓存
                    con.setRequestMethod("POST");// 请求方式
                    //请求参数的类型
                    con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    con.setRequestProperty("Connection", "Keep-Alive");
                    //设置字符集
                    con.setRequestProperty("Charset", "UTF-8");
                    con.connect();
                    DataOutputStream dos = new DataOutputStream(con.getOutputStream());
                    // writeBytes keeps only the low byte of each char. This is enough here because
                    // URLEncoder output is plain ASCII.
                    dos.writeBytes(data);// 写出请求参数
                    dos.flush();
                    dos.close();
                    int code = con.getResponseCode();// 获取响应码
                    // Only 200 counts as success; any other status other than 301 or 302 reports
                    // failure.
                    if (HttpURLConnection.HTTP_OK == code) {// 响应码为200时
                        InputStream is = con.getInputStream();
                        String body = inStream2String(is);
                        is.close();
                        con.disconnect();
                        sendObjes(handler, 1, callBack, body);
                    } else if (code == HttpURLConnection.HTTP_MOVED_PERM) {  //301 跳转
                        // Repeats the post, with the same parameters, to the Location URL on a
                        // new thread; that request answers the callback.
                        String location = con.getHeaderField("Location");
                        con.disconnect();
                        post(location, callBack, parameter);

                    } else if (code == HttpURLConnection.HTTP_MOVED_TEMP) {//302 跳转
                        // A missing Location header gives a null URL. The repeated post's new URL
                        // call then throws, and that thread reports failure.
                        String location = con.getHeaderField("Location");
                        con.disconnect();
                        post(location, callBack, parameter);
                    } else {
                        sendObjes(handler, 2, callBack);
                    }
                } catch (Exception e) {
                    sendObjes(handler, 2, callBack);
                    e.printStackTrace();
                }
            }
        }.start();
    }
    /**
     * @param success  成功
     * @param result   返回的字符串
     */
    private void isNullCallBack(HttpCallBackInterface callBack,boolean success,String result){
            // A null callback means the result is dropped without error.
            if (callBack != null) {
                if (success){
                    callBack.onSuccess(result);
                }else {
                    callBack.onFailure(result);
                }
            }
    }

    /**
     * Created with no Looper argument, so it runs on the looper of the thread that first builds
     * the instance. The callbacks run on that thread.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Object[] objs = (Object[]) msg.obj;
            HttpCallBackInterface callBack = (HttpCallBackInterface) objs[0];
            switch (msg.what){
                case 1:
                    // String.valueOf turns a null body into the text "null" instead of throwing.
                    isNullCallBack(callBack,true,String.valueOf(objs[1]));
                    break;
                case 2:
                    isNullCallBack(callBack,false,"");
                    break;
            }

        }
    };


    /**
     * Message.obtain reuses a pooled message. The varargs array becomes msg.obj, with the callback
     * always first.
     */
    public  static  void sendObjes(Handler handler,int what ,Object... objs){
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = objs;
        handler.sendMessage(msg);
    }

    /**
     * 将输入流转换为字符串
     * @param inputStream  输入流
     * @return  字符
     * @throws Exception
     */
    public String inStream2String(InputStream inputStream) throws Exception {
        ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream();
            // Reads in 4096-byte chunks until read returns -1 at end of stream. An empty body
            // yields an empty string.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            // Decodes with the platform default charset, not CHARSET.
            return new String(bos.toByteArray());
        } catch (Throwable e) {
            e.printStackTrace();
            // A read error goes on to the caller, which reports failure.
            throw e;
        } finally {
            if (bos != null) {
                bos.close();
            }
        }
    }
}
