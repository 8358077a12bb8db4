// Stand-in for the IM voice SDK's login answer.
package com.ruiwen.im.sdk.lib.model.login;

import java.util.List;

public class ImThirdLoginResp {
    private final int result;
    private final String describe;
    private final String gameServiceID;
    private final List<String> channelList;

    public ImThirdLoginResp(int result, String describe, String gameServiceID, List<String> channelList) {
        this.result = result;
        this.describe = describe;
        this.gameServiceID = gameServiceID;
        this.channelList = channelList;
    }
}
