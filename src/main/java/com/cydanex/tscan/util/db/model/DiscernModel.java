/*
 * Holds one scan record, with one field for each column of the discern table except its id.
 * DbOptrolUtil reads these fields when inserting and fills them when querying, storing camera as 1
 * or 0. timestamp is the value its update methods match rows on.
 */
package com.cydanex.tscan.util.db.model;

import com.cydanex.tscan.util.db.DbOptrolUtil;

/**
 * 一条识别记录，discernResult 是服务器返回的 json
 */
public class DiscernModel {
    private String userid;
    private boolean camera;
    private String filePath;
    private String fileName;
    private String dateTime;
    private long timestamp;
    private String discernResult;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public boolean isCamera() {
        return camera;
    }

    public void setCamera(boolean camera) {
        this.camera = camera;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getDiscernResult() {
        return discernResult;
    }

    public void setDiscernResult(String discernResult) {
        this.discernResult = discernResult;
    }

    //存为一条新记录
    public void save() {
        // Each call inserts another row, even for a model already saved. DbOptrolUtil.init must
        // have run first, since newInstance is null until then.
        DbOptrolUtil.newInstance().saveDiscernModel(this);
    }
}
