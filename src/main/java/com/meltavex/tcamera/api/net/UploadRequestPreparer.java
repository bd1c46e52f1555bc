package com.meltavex.tcamera.api.net;

import com.meltavex.tcamera.utils.json.JsonObject;

/**
 * Readies an upload request for the sender: a request that holds a multipart body under "data"
 * gets the content type of that body (the boundary that ApiClient writes) under "content_type".
 */
public class UploadRequestPreparer {

    /**
     * This must stay the boundary that ApiClient writes into the body, or the server cannot split
     * the parts.
     */
    public static final String MULTIPART_TYPE = "multipart/form-data; boundary=FlPm4LpSXsE";

    public JsonObject prepare(JsonObject request) {
        // A null request, or one without bytes under "data", is returned unchanged and gets no
        // content type.
        if (request != null && request.getBytes("data") != null) {
            request.put("content_type", MULTIPART_TYPE);
        }
        return request;
    }
}
