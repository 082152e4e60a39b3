/*
 * Holds one int position, unchangeable once the event is constructed.
 */
package com.cydanex.tscan.event;

public class TickingDeleteEvent {

    private int position;

    public TickingDeleteEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
