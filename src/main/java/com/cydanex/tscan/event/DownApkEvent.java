/*
 * EventBus message about an APK download. Its state is fixed at construction, while URL, version,
 * progress and saved path are set afterwards through setters; unset fields stay null or 0.
 */
package com.cydanex.tscan.event;

/**
 * state: 0 start, 1 progress, 2 done, 3 failed, 4 install.
 */
public class DownApkEvent {
    private int state;
    private String apkUrl;
    private int urlVersion;
    private int progress;
    private String filePath;

    public DownApkEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public int getUrlVersion() {
        return urlVersion;
    }

    public void setUrlVersion(int urlVersion) {
        this.urlVersion = urlVersion;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
