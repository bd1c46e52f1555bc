// Stand-in for the QQ SDK's error (com.tencent.tauth.UiError), with its obfuscated field names:
// a = error code, b = error message, c = error detail.
package com.tencent.tauth;

public class UiError {
    public int a;
    public String b;
    public String c;

    public UiError(int code, String message, String detail) {
        this.a = code;
        this.b = message;
        this.c = detail;
    }
}
