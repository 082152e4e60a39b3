/*
 * Mutable holder pairing a File with a canDelete flag; until their setters run they stay null and
 * false.
 */
package com.cydanex.tscan.model;

import java.io.File;

public class TickingPicModel {
    private boolean canDelete;
    private File zipImg;

    public boolean isCanDelete() {
        return canDelete;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    public File getZipImg() {
        return zipImg;
    }

    public void setZipImg(File zipImg) {
        this.zipImg = zipImg;
    }
}
