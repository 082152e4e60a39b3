/*
 * Marker event with no fields; only its type carries meaning.
 */
package com.cydanex.tscan.event;

public class LoginOtherWayEvent {
    public LoginOtherWayEvent() {
    }
}
