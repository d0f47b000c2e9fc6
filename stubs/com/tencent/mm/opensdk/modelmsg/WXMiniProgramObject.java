package com.tencent.mm.opensdk.modelmsg;

/**
 * Stand-in for the WeChat SDK's WXMiniProgramObject.
 */
public class WXMiniProgramObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
    public String userName;
    public String path;

    @Override
    public boolean checkArgs() {return WXMediaMessage.isSet(webpageUrl) && WXMediaMessage.isSet(userName);}
}
