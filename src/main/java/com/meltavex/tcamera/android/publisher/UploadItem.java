/*
 * Extends BaseItem with upload state: a progress value, start and end times, a file path and a
 * selected flag. Each is a plain field reached through getters or setters.
 */
package com.meltavex.tcamera.android.publisher;

import com.meltavex.tcamera.api.model.BaseItem;

public class UploadItem extends BaseItem {

    /**
     * Progress is stored as given, with no range check, so callers define its scale.
     */
    private int progress;
    private long startTime;
    private long endTime; //上传完成时间

    public final long getEndTime() {
        return endTime;
    }


    public final void setEndTime(long endTime) {
        this.endTime = endTime;
    }


    private String filePath;
    /**
     * Starts false until setSelected changes it.
     */
    private boolean selected = false;

    public final long getStartTime() {
        return startTime;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }


    public final void setStartTime(long startTime) {
        this.startTime = startTime;
    }


    public final void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }


    public final boolean isSelected() {
        return selected;
    }

}
