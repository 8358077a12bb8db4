// Stand-in for the IM voice SDK's reconnect notice.
package com.ruiwen.im.sdk.lib.model.login;

public class ReconnectNotify {
    private final String userId;

    public ReconnectNotify(String userId) {
        this.userId = userId;
    }
}
