package com.meltavex.tcamera.android.login;

import android.content.Context;
import android.os.Bundle;

import com.meltavex.tcamera.android.base.activity.TerminalActivity;
import com.meltavex.tcamera.android.webview.BaseWebViewFragment;

/**
 * The account service's find-password page (LoginFragment.forgetPasswordUrl), shown in the app's
 * web view.
 */
public class ForgetPasswordFragment extends BaseWebViewFragment {

    public ForgetPasswordFragment() {
        // The url is read when the fragment is constructed, so a later change reaches only new
        // instances.
        super(LoginFragment.forgetPasswordUrl);
    }

    public static void startForgetPassword(Context context) {
        // The Bundle stays empty because readArguments reads nothing from it.
        TerminalActivity.launchFragment(context, ForgetPasswordFragment.class, new Bundle());
    }

    /**
     * The page is fixed; the host's intent carries no url to read.
     */
    @Override
    protected void readArguments() {
        setTitle("找回密码");
    }
}
