/*
 * Field-less event type whose only content is its class.
 */
package com.cydanex.tscan.event;

public class WatchTickEvent {

    public WatchTickEvent() {
    }
}
