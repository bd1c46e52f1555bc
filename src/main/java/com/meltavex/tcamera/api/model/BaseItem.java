package com.meltavex.tcamera.api.model;

import com.meltavex.tcamera.api.ResultCallback;
import com.meltavex.tcamera.api.http.ApiRequestContext;
import com.meltavex.tcamera.utils.json.JsonObject;

/**
 * One queued upload as a request: its ids and queue fields, the upload url and signing key, the
 * request (a JsonObject whose "data" is the ready multipart body) and the callback that gets the
 * server's reply. The matcher or data source set on it is that callback. Its url is the content
 * url that the queue stores with the item.
 */
public class BaseItem extends ApiRequestContext {

    /**
     * id, groupId, createTime, priority and sourceType are the queue fields that are stored with
     * the item; this class only holds them.
     */
    private long id;
    private long groupId;
    private long createTime;
    private String uploadUrl;
    private int priority;
    private int sourceType;
    private int requestType;
    private String currentSession;
    private boolean showNoNetToast;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /** Where the request is posted. */
    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * No method of this class assigns requestType, currentSession or showNoNetToast, so their
     * getters read whatever they hold from construction.
     */
    public int getRequestType() {
        return requestType;
    }

    public String getCurrentSession() {
        return currentSession;
    }

    public boolean isShowNoNetToast() {
        return showNoNetToast;
    }

    /**
     * Stored through setParams. UploadRequestPreparer adds "content_type" only when "data" already
     * holds bytes, so the body must be in the request before it is prepared.
     */
    public void setRequest(JsonObject request) {
        setParams(request);
    }

    /** The multipart body of the request; null when the file could not be read. */
    public byte[] getData() {
        return getPayload();
    }

    /**
     * setMatcher and setDataSource both pass their argument to setCallback, so the two names do
     * not mark different roles.
     */
    public void setMatcher(ResultCallback matcher) {
        setCallback(matcher);
    }

    public void setDataSource(ResultCallback dataSource) {
        setCallback(dataSource);
    }
}
