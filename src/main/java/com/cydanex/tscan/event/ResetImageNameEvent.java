/*
 * Carries one image name string, assigned at construction and read through its getter.
 */
package com.cydanex.tscan.event;

public class ResetImageNameEvent {
    private String imageName;
    public ResetImageNameEvent(String imageName){
        this.imageName = imageName;
    }

    public String getImageName() {
        return imageName;
    }
}
