// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.constants): the command types that
// BaseReq/BaseResp.getType() answer and that tag a response bundle.
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {

    int COMMAND_SENDAUTH = 1;
    int COMMAND_PAY_BY_WX = 5;
}
