package com.tencent.mm.opensdk.modelmsg;

/**
 * Stand-in for the WeChat SDK's shared message.
 */
public class WXMediaMessage {
    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage() {}

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public interface IMediaObject {
        /**
         * Whether the object has something to share.
         */
        boolean checkArgs();
    }

    static boolean isSet(String value) {
        return value != null && !value.isEmpty();
    }
}
