/*
 * Wraps a single result string, set once and never changed afterwards.
 */
package com.cydanex.tscan.event;

public class LuBanImgTickEvent {

    private String result;

    public LuBanImgTickEvent(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }
}
