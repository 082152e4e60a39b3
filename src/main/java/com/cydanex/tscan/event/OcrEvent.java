/*
 * Pairs a result string with an image path, both assigned in the constructor and exposed only
 * through getters.
 */
package com.cydanex.tscan.event;

public class OcrEvent {

    private String result;
    private String imagePath;

    public OcrEvent(String result, String imagePath) {
        this.result = result;
        this.imagePath = imagePath;
    }

    public String getResult() {
        return result;
    }

    public String getImagePath() {
        return imagePath;
    }
}
