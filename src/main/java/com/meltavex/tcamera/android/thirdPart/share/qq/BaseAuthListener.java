/*
 * Base QQ SDK UI listener: a null or empty JSON result shows a login-failure alert, and an error
 * shows a toast. Valid results and errors are then passed to empty hook methods that subclasses
 * override, as QqShareHelper's inline listener does.
 */
package com.meltavex.tcamera.android.thirdPart.share.qq;

import com.meltavex.tcamera.android.demo.DialogUtils;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class BaseAuthListener implements IUiListener {
    final QqShareHelper manager;

    public BaseAuthListener(QqShareHelper manager) {
        this.manager = manager;
    }

    @Override
    public void onComplete(Object obj) {
        if (obj == null) {
        	DialogUtils.showAlert(QqShareHelper.context, "返回为空", "登录失败");
            return; 
        }
        // The cast assumes the SDK delivers a JSONObject; any other type throws ClassCastException
        // here.
        JSONObject jsonObbject = (JSONObject) obj;
        if(jsonObbject != null && jsonObbject.length() == 0){
        	DialogUtils.showAlert(QqShareHelper.context, "返回为空", "登录失败");
        	return;
        }
        onJsonResult((JSONObject) obj);
    }

    @Override
    public void onError(UiError e) {
    	AppUtils.showToast(e.c,false);
        onUiError(e);
    }

    @Override
    public void onCancel() {

    }

    protected void onJsonResult(JSONObject jsonObject) {
    	
    }
    
    protected void onUiError(UiError e) {
    	
    }
}
