/*
 * Wraps a single int type, set once by the constructor.
 */
package com.cydanex.tscan.event;

public class SaveFileEvent {

    private int type;

    public SaveFileEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
