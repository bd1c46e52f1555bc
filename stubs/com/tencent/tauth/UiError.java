// Stand-in for the QQ SDK's error (com.tencent.tauth.UiError), with its obfuscated field name
// c = error detail.
package com.tencent.tauth;

public class UiError {
    public String c;
}
