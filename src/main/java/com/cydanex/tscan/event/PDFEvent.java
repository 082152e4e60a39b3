/*
 * Holds one int error value, fixed when the event is built.
 */
package com.cydanex.tscan.event;

public class PDFEvent {
    private   int error;

    public PDFEvent (int error){
        this.error=error;
    }

    public int getError() {
        return error;
    }
}
