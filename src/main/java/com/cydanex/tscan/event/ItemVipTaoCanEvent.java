/*
 * Holds one int index, fixed at construction and exposed read-only.
 */
package com.cydanex.tscan.event;

public class ItemVipTaoCanEvent {

    private int index;

    public ItemVipTaoCanEvent(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
