package com.tencent.mm.opensdk.modelbase;

/**
 * Stand-in for the WeChat SDK's answer base.
 */
public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String openId;
    public String transaction;

    public abstract int getType();
}
