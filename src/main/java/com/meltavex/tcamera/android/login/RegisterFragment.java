/*
 * Collects a phone number, verification code and password from the register layout and checks each
 * one locally before any request goes out. Both requestVerifyCode and register first pass through
 * checkPhoneNumber. Each disables its own button for the length of the request and turns it back
 * on in a Runnable posted through runOnMain, because the ApiClient result arrives in a
 * ResultCallback rather than in the click handler. After a successful registration, register
 * passes the typed password to login, which builds an AccountLoginInfo from the same phone field.
 */
package com.meltavex.tcamera.android.login;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.meltavex.ketcamera.android.R;
import com.meltavex.tcamera.android.base.BaseFragment;
import com.meltavex.tcamera.android.base.activity.TerminalActivity;
import com.meltavex.tcamera.android.utils.AppUtils;
import com.meltavex.tcamera.android.utils.RsaEncryptor;
import com.meltavex.tcamera.api.ApiClient;
import com.meltavex.tcamera.api.RequestContext;
import com.meltavex.tcamera.api.ResultCallback;
import com.meltavex.tcamera.utils.json.JsonObject;
import com.meltavex.tcamera.utils.json.JsonValue;

/**
 * Registers a phone number: the server sends a verification code to the phone
 * (ApiClient.getVerifyCode), and the number, the code and a password make the account
 * (ApiClient.registerWithVerifyCode). The new account is then logged in like the phone login does,
 * which closes the login screens.
 */
public class RegisterFragment extends BaseFragment {

    /**
     * Set once in onCreateView; every method below reads these, so none may run before the view
     * has been created.
     */
    EditText phoneInput;
    EditText codeInput;
    EditText passwordInput;
    Button getCodeButton;
    Button registerButton;

    public static void startRegister(Context context) {
        TerminalActivity.launchFragment(context, RegisterFragment.class, new Bundle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment returns the view and the framework attaches it.
        View root = inflater.inflate(R.layout.register_phone_layout, null);
        phoneInput = (EditText) root.findViewById(R.id.register_input_phone_number);
        codeInput = (EditText) root.findViewById(R.id.register_input_verify_code);
        passwordInput = (EditText) root.findViewById(R.id.register_input_password);
        getCodeButton = (Button) root.findViewById(R.id.register_get_verify_code);
        registerButton = (Button) root.findViewById(R.id.register_submit_btn);
        // Key setup starts as soon as the screen opens, so RsaEncryptor.getRandomKey may already
        // return a key when register is tapped; register checks it only at that moment.
        RsaEncryptor.initKeysAsync();
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVerifyCode();
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
        return root;
    }

    /**
     * Read fresh from the field on every call rather than saved, so login uses whatever the phone
     * box holds when registration succeeds.
     */
    final String phone() {
        return phoneInput.getText().toString().trim();
    }

    /** As the phone login checks it: 11 digits starting with '1'. */
    final boolean checkPhoneNumber() {
        // Example: "13912345678" passes; "23912345678" fails the first-character test and a
        // 10-digit number fails the length test. Both failures show the same toast and return
        // false, so the caller stops.
        String txt = phone();
        if (txt.length() == 11 && txt.charAt(0) == '1' && AppUtils.isNumeric(txt)) {
            return true;
        }
        AppUtils.showToast("手机号应该为以\"1\"开头的11位数字", false);
        return false;
    }

    final void requestVerifyCode() {
        if (!checkPhoneNumber()) {
            return;
        }
        // Disabled until the response is handled, so repeated taps cannot send several code
        // requests; the posted Runnable re-enables it whatever the outcome.
        getCodeButton.setEnabled(false);
        ApiClient.getVerifyCode(phone(), new ResultCallback() {
            @Override
            public void onResult(RequestContext request, JsonValue result) {
                // Computed on the callback's thread and kept final so the UI Runnable can read it;
                // any result that is not a JsonObject counts as failure.
                final boolean ok = result instanceof JsonObject && AppUtils.checkResponse(request, (JsonObject) result, true);
                // If the fragment has no activity, runOnMain drops this Runnable and the button
                // stays disabled along with the view that is gone.
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        getCodeButton.setEnabled(true);
                        if (ok) {
                            AppUtils.showToast("验证码已发送", false);
                        }
                    }
                });
            }
        });
    }

    final void register() {
        if (!checkPhoneNumber()) {
            return;
        }
        final String code = codeInput.getText().toString().trim();
        final String password = passwordInput.getText().toString();
        // The code is only trimmed and tested for emptiness here; whether it is right is left to
        // the server.
        if (TextUtils.isEmpty(code)) {
            AppUtils.showToast("请输入验证码", false);
            return;
        }
        // The password is not trimmed, so a leading or trailing space also fails. For example, 7
        // or 21 characters fail the length test and "abcd1234" passes.
        if (password.length() < 8 || password.length() > 20 || password.contains(" ") || AppUtils.containsChinese(password)) {
            AppUtils.showToast("密码为8到20位，不能包含空格和中文字符", false);
            return;
        }
        // sentPassword and rkey change together, only when a random key exists and encrypt returns
        // without throwing; both go into the same registerWithVerifyCode call.
        String sentPassword = password;
        String rkey = null;
        if (RsaEncryptor.getRandomKey() != null) {
            try {
                sentPassword = RsaEncryptor.encrypt(password);
                rkey = RsaEncryptor.getRandomKey();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Same guard as the code button: blocked from sending until the response is handled on the
        // main thread.
        registerButton.setEnabled(false);
        ApiClient.registerWithVerifyCode(phone(), code, sentPassword, new ResultCallback() {
            @Override
            public void onResult(RequestContext request, JsonValue result) {
                final boolean ok = result instanceof JsonObject && AppUtils.checkResponse(request, (JsonObject) result, true);
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        registerButton.setEnabled(true);
                        if (ok) {
                            // login receives the password as typed, not sentPassword.
                            login(password);
                        }
                    }
                });
            }
        }, rkey, false, 0);
    }

    /** Logs the new account in; success closes the login screens (ActionStack.broadcastFinish). */
    final void login(String password) {
        AccountLoginInfo info = new AccountLoginInfo();
        info.account = phone();
        info.password = password;
        info.action = "login_account_username";
        AccountLoginRequest.doAccountLoginWithPwd(info, this, new AccountLoginListener() {
            @Override
            public void onSuccess(Object ret) {
                ActionStack.INSTANCE.broadcastFinish(true);
                // getActivity returns null once the fragment is detached; the check keeps finish
                // from being called on null.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }

            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void onFailure(Throwable error, int errorCode, String msg) {
                // The message comes from the login request and is shown unchanged;
                // onUserInfoVersionError and onEncrypError below show nothing.
                AppUtils.showToast(msg, false);
            }

            @Override
            public void onNetFail() {
                AppUtils.showToast("网络异常，请检查网络连接", false);
            }

            @Override
            public void onUserInfoVersionError(Throwable error, int errorCode, String msg) {
            }

            @Override
            public void onEncrypError() {
            }
        });
    }

    /**
     * Hands the Runnable to the host activity's UI thread; with no activity attached it is
     * discarded without running.
     */
    final void runOnMain(Runnable r) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(r);
        }
    }
}
