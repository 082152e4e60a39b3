package com.cydanex.tscan.event;

import java.io.File;

/**
 * A compressed feedback picture; file is null when compression failed.
 */
public class LuBanImgEvent {
    private File file;
    private int index;

    public LuBanImgEvent(File file, int index) {
        this.file = file;
        this.index = index;
    }

    public File getFile() {
        return file;
    }

    public int getIndex() {
        return index;
    }
}
