// Stand-in for the Meipai SDK's obfuscated response listener (com.meitu.meipaimv.sdk.b.c).
package com.meitu.meipaimv.sdk.b;

public interface c {
    void a(com.meitu.meipaimv.sdk.a.c response);
}
