/*
 * Handles an upload response. When the response is a JSON object and the request's group id is in
 * the pending map, it hands the request and response to UploadTaskManager as a fake-feed task,
 * whether or not the response counts as success. On a failed response for a selected request,
 * error codes -97 and -99 first show an auth error with the server's error_msg. Non-object
 * responses and unknown groups are only logged.
 */
package com.meltavex.tcamera.android.queue;

import android.util.Log;

import com.meltavex.tcamera.android.publisher.UploadItem;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.api.RequestContext;
import com.meltavex.tcamera.api.ResultCallback;
import com.meltavex.tcamera.utils.json.JsonObject;
import com.meltavex.tcamera.utils.json.JsonValue;

import java.util.Map;

public class FakeFeedMatcher implements ResultCallback {

	/**
	 * Keyed by the request's group id (its group's start time); the map is kept by reference, not
	 * copied.
	 */
	private Map pendingRequests;
	public FakeFeedMatcher(Map pendingRequests){
		this.pendingRequests = pendingRequests;
	}
	@Override
	public final void onResult(RequestContext rqc, JsonValue sessionID) {
	    
		if(sessionID instanceof JsonObject){
			// The context is cast to UploadItem, so a caller must pass an UploadItem here or the
			// cast throws ClassCastException.
			UploadItem publishRequest = (UploadItem) rqc; //业务数据
			if(AppUtils.isSuccessResponse(publishRequest,(JsonObject) sessionID)){
				if(pendingRequests.containsKey(publishRequest.getGroupId())){
				    UploadTaskManager.getInstance().submitFakeFeed(publishRequest, (JsonObject) sessionID);
                                       
				}else{
			          Log.d("FakeFeedMatcher", getClass().getSimpleName()+"mRequestModelList does not contains this request ");
				}
				
			}else{
			    if(publishRequest.isSelected()){
    			    // The number from the response is narrowed to int before it is compared with
    			    // -97 and -99; any other code shows no auth error.
    			    int error_code = (int) ((JsonObject)sessionID).getNumber("error_code");
                    String error_msg = ((JsonObject)sessionID).getString("error_msg");
                    if(error_code == -97 || error_code == -99){              
                        AppUtils.showAuthError(error_msg, false);
                    }			    
			    }
			    if(pendingRequests.containsKey(publishRequest.getGroupId())){
				    UploadTaskManager.getInstance().submitFakeFeed(publishRequest, (JsonObject) sessionID);
                                       
				}else{
			          Log.d("FakeFeedMatcher", getClass().getSimpleName()+"mRequestModelList does not contains this request ");
				}
			}
			
		}else{
			Log.d("FakeFeedMatcher", "upoad respone is not a JsonObject");
		}

	}

}
