/*
 * Declares no members and relies on the implicit default constructor.
 */
package com.cydanex.tscan.event;

public class TickingImgEvent {

}
