package com.meltavex.tcamera.android.login;

/**
 * Outcome of a phone account login (AccountLoginRequest); told on the main thread.
 */
public interface AccountLoginListener {

    /**
     * AccountLoginRequest reports success with a null ret, so code that receives it should not
     * rely on ret.
     */
    void onSuccess(Object ret);

    void onProgress(int percent);

    /** The server refused the login; msg is its message. */
    void onFailure(Throwable error, int errorCode, String msg);

    /** The server could not be reached. */
    void onNetFail();

    void onUserInfoVersionError(Throwable error, int errorCode, String msg);

    /** The password could not be encrypted. */
    void onEncrypError();
}
