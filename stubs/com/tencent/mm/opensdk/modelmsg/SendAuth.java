package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK's login request and answer.
 */
public final class SendAuth {
    public static final int TYPE = 1;

    private SendAuth() {}

    public static class Req extends BaseReq {
        public String scope;
        public String state;

        @Override
        public int getType() {return TYPE;}

        @Override
        public boolean checkArgs() {return scope != null && !scope.isEmpty();}
    }

    public static class Resp extends BaseResp {
        public String code;
        public String state;
        public String lang;
        public String country;

        @Override
        public int getType() {return TYPE;}
    }
}
