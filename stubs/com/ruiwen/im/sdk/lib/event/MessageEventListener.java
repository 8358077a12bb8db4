// Stand-in for the IM voice SDK's event listener.
package com.ruiwen.im.sdk.lib.event;

public interface MessageEventListener {
    void handleMessageEvent(MessageEvent event);
}
