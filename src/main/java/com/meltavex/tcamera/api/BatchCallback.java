/*
 * Routes the single reply of a /batch/run call back to the callbacks of the requests it bundled.
 * An object reply counts as one response for the whole batch and is passed to every request's
 * callback. An array reply is split so each request receives its own entry, picked by the
 * request's method name.
 */
package com.meltavex.tcamera.api;

import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.utils.json.JsonArray;
import com.meltavex.tcamera.utils.json.JsonObject;
import com.meltavex.tcamera.utils.json.JsonValue;

final class BatchCallback implements ResultCallback {

    /**
     * The same array given to batchRunWithCache, null entries included.
     */
    final RequestContext[] requests;

    BatchCallback(RequestContext[] requests) {
        this.requests = requests;
    }

    @Override
    public void onResult(RequestContext request, JsonValue result) {
        // After AppUtils.checkResponse sees the object, every non-null request with a callback
        // gets that same object.
        if (result instanceof JsonObject) {
            JsonObject error = (JsonObject) result;
            AppUtils.checkResponse(request, error);
            for (RequestContext requestContext : this.requests) {
                if (requestContext != null) {
                    ResultCallback request_callback = requestContext.getCallback();
                    if (request_callback != null) {
                        request_callback.onResult(requestContext, error);
                    }
                }
            }
        } else if (result instanceof JsonArray) {
            JsonArray results = (JsonArray) result;
            // Null slots were left out of the batch, so results follow the other requests in order.
            for (int i = 0, slot = 0; i < results.size() && slot < requests.length; slot++) {
                RequestContext request_item = requests[slot];
                if (request_item == null) {
                    continue;
                }
                String method = request_item.getMethod();
                JsonObject array_result = (JsonObject) results.get(i++);
                JsonValue value = array_result.get(method);
                ResultCallback request_callback = request_item.getCallback();
                if (request_callback != null) {
                    request_callback.onResult(request_item, value);
                }
            }
        }
    }

}
