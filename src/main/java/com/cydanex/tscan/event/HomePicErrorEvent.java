/*
 * Immutable pair of a picture file path and an int index, both set once in the constructor and
 * only read afterwards.
 */
package com.cydanex.tscan.event;

public class HomePicErrorEvent {

    private String picFilePath;
    private int index;

    public HomePicErrorEvent(String picFilePath, int index) {
        this.picFilePath = picFilePath;
        this.index=index;
    }

    public int getIndex() {
        return index;
    }

    public String getPicFilePath() {
        return picFilePath;
    }
}
