// Stand-in for the Meipai SDK's obfuscated send-error listener (com.meitu.meipaimv.sdk.b.a_2).
package com.meitu.meipaimv.sdk.b;

public interface a_2 {
    void a(String message);
}
