/*
 * EventBus message wrapping one string, the toast text.
 */
package com.cydanex.tscan.event;

public class ToastEvent {
    private String toast;

    public ToastEvent(String toast) {
        this.toast = toast;
    }

    public String getToast() {
        return toast;
    }
}
