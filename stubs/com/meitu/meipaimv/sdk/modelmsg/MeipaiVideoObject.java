// Stand-in for the Meipai SDK's video object (com.meitu.meipaimv.sdk.modelmsg.MeipaiVideoObject);
// obfuscated field a = the video's path or URI.
package com.meitu.meipaimv.sdk.modelmsg;

public class MeipaiVideoObject {
    public String a;
}
