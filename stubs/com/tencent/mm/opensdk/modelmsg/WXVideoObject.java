package com.tencent.mm.opensdk.modelmsg;

/**
 * Stand-in for the WeChat SDK's WXVideoObject.
 */
public class WXVideoObject implements WXMediaMessage.IMediaObject {
    public String videoUrl;
    public String videoLowBandUrl;

    @Override
    public boolean checkArgs() {return WXMediaMessage.isSet(videoUrl) || WXMediaMessage.isSet(videoLowBandUrl);}
}
