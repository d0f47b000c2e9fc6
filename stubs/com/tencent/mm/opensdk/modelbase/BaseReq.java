package com.tencent.mm.opensdk.modelbase;

/**
 * Stand-in for the WeChat SDK's request base; the WeChat app is not rebuilt here.
 */
public abstract class BaseReq {
    public String transaction;

    public abstract int getType();

    /**
     * Whether the request has what WeChat needs to carry it out.
     */
    public abstract boolean checkArgs();
}
