package com.meltavex.tcamera.api.model;

import com.meltavex.http.HttpRequest;
import com.meltavex.tcamera.api.RequestContext;
import com.meltavex.tcamera.api.ResultCallback;
import com.meltavex.tcamera.utils.json.JsonObject;

/**
 * One queued upload as a request: its ids and queue fields, the upload url and signing key, the
 * request (a JsonObject whose "data" is the ready multipart body) and the callback that gets the
 * server's reply. The matcher or data source set on it is that callback.
 */
public class BaseItem implements RequestContext {

    private long id;
    private long groupId;
    private long createTime;
    private String url;
    private String uploadUrl;
    private String secret;
    private int type;
    private int priority;
    private int sourceType;
    private int requestType;
    private int status;
    private int retryCount;
    private String name;
    private String currentSession;
    private boolean showNoNetToast;
    private boolean cancelled;
    private Object extra;
    private JsonObject request;
    private HttpRequest httpRequest;
    private ResultCallback callback;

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

    /** The content url that the queue stores with the item. */
    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    /** Where the request is posted. */
    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    @Override
    public void setSecret(String secret) {
        this.secret = secret;
    }

    @Override
    public String getSecret() {
        return secret;
    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getType() {
        return type;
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

    public int getRequestType() {
        return requestType;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public String getCurrentSession() {
        return currentSession;
    }

    public void setCurrentSession(String currentSession) {
        this.currentSession = currentSession;
    }

    public boolean isShowNoNetToast() {
        return showNoNetToast;
    }

    public void setShowNoNetToast(boolean showNoNetToast) {
        this.showNoNetToast = showNoNetToast;
    }

    public void setRequest(JsonObject request) {
        this.request = request;
    }

    public JsonObject getRequest() {
        return request;
    }

    /** The multipart body of the request; null when the file could not be read. */
    public byte[] getData() {
        return request == null ? null : request.getBytes("data");
    }

    public void setMatcher(ResultCallback matcher) {
        this.callback = matcher;
    }

    public void setDataSource(ResultCallback dataSource) {
        this.callback = dataSource;
    }

    @Override
    public void setCallback(ResultCallback resultCallback) {
        this.callback = resultCallback;
    }

    @Override
    public ResultCallback getCallback() {
        return callback;
    }

    @Override
    public void setRequest(HttpRequest request) {
        this.httpRequest = request;
    }

    @Override
    public void setParams(JsonObject params) {
        this.request = params;
    }

    @Override
    public JsonObject getParams() {
        return request;
    }

    @Override
    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public Object getExtra() {
        return extra;
    }

    @Override
    public int getRetryCount() {
        return retryCount;
    }

    @Override
    public byte[] getPayload() {
        return getData();
    }

    @Override
    public String getMethod() {
        return request == null ? null : request.getString("method");
    }

    @Override
    public JsonObject getBatchParams() {
        return request;
    }
}
