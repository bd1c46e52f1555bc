package com.meltavex.tcamera.android.login;

/**
 * What the phone login screen sends: the account (phone number) with either its password or a
 * verification code, and the action that names the way of logging in.
 */
public class AccountLoginInfo {
    public String account;
    public String password;
    /**
     * Read only by the verification-code login. The password login ignores it.
     */
    public String verifyCode;
    public String action;
}
