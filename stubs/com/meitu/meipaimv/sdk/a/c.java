// Stand-in for the Meipai SDK's obfuscated response (com.meitu.meipaimv.sdk.a.c): c = error code
// (0 ok, -2 cancelled, -3 failed, -4 denied, -5 unsupported), b = message.
package com.meitu.meipaimv.sdk.a;

public class c {
    public int c;
    public String b;
}
