// Stand-in for the Meipai SDK's obfuscated media message holder (com.meitu.meipaimv.sdk.modelmsg.a_2):
// a(MeipaiVideoObject) sets the video.
package com.meitu.meipaimv.sdk.modelmsg;

public class a_2 {
    public MeipaiVideoObject a;

    public void a(MeipaiVideoObject video) {
        this.a = video;
    }
}
