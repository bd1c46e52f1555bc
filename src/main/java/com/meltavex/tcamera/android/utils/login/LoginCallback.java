package com.meltavex.tcamera.android.utils.login;

/**
 * Outcome of a third-party account login started by LoginApi.login. Each listener overrides the
 * events it needs.
 */
public interface LoginCallback {

    /** The login request is about to be sent. */
    default void onLoginStarted() {
    }

    /** The server accepted the login; the account is saved. */
    default void onLoginSucceeded(boolean hasNotify) {
    }

    /** The server refused the login, or it could not be reached. */
    default void onLoginFailed(String error) {
    }

    /**
     * LoginApi.login never raises this or onLoginClosed; it reports only start, success and
     * failure.
     */
    default void onLoginCanceled() {
    }

    default void onLoginClosed() {
    }
}
