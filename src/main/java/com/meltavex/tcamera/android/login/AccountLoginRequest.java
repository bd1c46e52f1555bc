/*
 * Both entry points store the account and the password as sent in DeviceInfo, then call
 * ApiClient.login with mode 0 for a password or 1 for a verification code. Each wraps the caller's
 * listener in Listener, which relays ApiClient's finish and error events to it on the main looper.
 * The verification-code path records the phone in LoginPrefs on success, while the password path
 * clears that record before it logs in.
 */
package com.meltavex.tcamera.android.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.meltavex.tcamera.android.base.BaseFragment;
import com.meltavex.tcamera.android.listener.ProgressListener;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.DeviceInfo;
import com.meltavex.tcamera.android.utils.RsaEncryptor;
import com.meltavex.tcamera.api.ApiClient;

/**
 * Logs in with a phone number and a password or a verification code (ApiClient.login). The
 * password is RSA encrypted with the key fetched by RsaEncryptor.initKeysAsync when that key has
 * arrived, and sent with its rkey; without a key it is sent as typed. The listener is told on the
 * main thread.
 */
public class AccountLoginRequest {

    public static void doAccountLoginWithPwd(AccountLoginInfo info, BaseFragment fragment, AccountLoginListener listener) {
        String password = info.password;
        String rkey = null;
        if (RsaEncryptor.getRandomKey() != null) {
            try {
                password = RsaEncryptor.encrypt(info.password);
                rkey = RsaEncryptor.getRandomKey();
            } catch (Exception e) {
                // If encryption throws, the listener gets onEncrypError, and nothing is stored in
                // DeviceInfo or sent to the server.
                e.printStackTrace();
                notifyEncryptError(listener);
                return;
            }
        }
        DeviceInfo.account = info.account;
        // Holds the ciphertext when a key was used, and otherwise the password as typed.
        DeviceInfo.password = password;
        LoginPrefs.clearVerifyCodeLogin();
        // A null verifyCodePhone keeps onFinish from recording a verify-code login for this
        // account.
        ApiClient.login(info.account, password, 0, "", rkey, contextOf(fragment), new Listener(listener, null));
    }

    public static void doAccountLoginWithVerifyCode(AccountLoginInfo info, BaseFragment fragment, AccountLoginListener listener) {
        DeviceInfo.account = info.account;
        DeviceInfo.password = "";
        // Passing the account as verifyCodePhone makes a successful login record it in LoginPrefs.
        ApiClient.login(info.account, "", 1, info.verifyCode, null, contextOf(fragment), new Listener(listener, info.account));
    }

    /**
     * Falls back to the application context when there is no fragment or when the fragment is
     * detached from its activity.
     */
    static Context contextOf(BaseFragment fragment) {
        if (fragment != null && fragment.getActivity() != null) {
            return fragment.getActivity();
        }
        return AppUtils.getContext();
    }

    static void notifyEncryptError(final AccountLoginListener listener) {
        // The call is posted even from the main thread, so onEncrypError arrives after
        // doAccountLoginWithPwd has returned, as the server results do.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onEncrypError();
                }
            }
        });
    }

    /**
     * Turns ApiClient's login events into the listener's: success, a refusal, or no network
     * (error codes -99 and -97).
     */
    static class Listener implements ProgressListener {
        final AccountLoginListener listener;
        final String verifyCodePhone;
        final Handler handler = new Handler(Looper.getMainLooper());

        Listener(AccountLoginListener listener, String verifyCodePhone) {
            this.listener = listener;
            this.verifyCodePhone = verifyCodePhone;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(long progress, String fullHash, String path) {
        }

        @Override
        public void onFinish() {
            if (verifyCodePhone != null) {
                // The phone is recorded on ApiClient's calling thread before onSuccess is posted,
                // so the record is already in place when the caller hears of success.
                LoginPrefs.setVerifyCodeLogin(verifyCodePhone);
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        // onSuccess always gets null here.
                        listener.onSuccess(null);
                    }
                }
            });
        }

        public void onError(final long code, final String msg, String clickUrl) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener == null) {
                        return;
                    }
                    // Any other code, positive or negative, counts as a refusal. The long code is
                    // narrowed to int, and the error passed is always null.
                    if (code == -99 || code == -97) {
                        listener.onNetFail();
                    } else {
                        listener.onFailure(null, (int) code, msg);
                    }
                }
            });
        }
    }
}
