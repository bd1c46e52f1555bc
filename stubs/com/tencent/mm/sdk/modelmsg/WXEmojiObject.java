// Stand-in for the WeChat SDK's emoji object (com.tencent.mm.sdk.modelmsg.WXEmojiObject).
package com.tencent.mm.sdk.modelmsg;

public class WXEmojiObject implements WXMediaMessage.IMediaObject {
    public String emojiPath;

    @Override
    public int type() {
        return TYPE_EMOJI;
    }
}
