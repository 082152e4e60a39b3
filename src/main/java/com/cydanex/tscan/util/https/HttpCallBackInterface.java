/*
 * Callback for an HTTP request: onSuccess takes the response body, onFailure a message.
 */
package com.cydanex.tscan.util.https;

public interface HttpCallBackInterface {

   public void onSuccess(String result);

   public void onFailure(String msg);
}
