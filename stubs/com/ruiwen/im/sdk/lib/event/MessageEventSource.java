// Stand-in for the IM voice SDK's event hub: listeners register for a code and get the events
// of that code.
package com.ruiwen.im.sdk.lib.event;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class MessageEventSource {

    private static final MessageEventSource singleton = new MessageEventSource();

    private final Map<Integer, Set<MessageEventListener>> listeners = new HashMap<>();

    public static MessageEventSource getSingleton() {
        return singleton;
    }

    public void addLinstener(int code, MessageEventListener listener) {
        listeners.computeIfAbsent(code, k -> new LinkedHashSet<>()).add(listener);
    }

    public void notifyListeners(MessageEvent event) {
        Set<MessageEventListener> set = listeners.get(event.getbCode());
        if (set != null) {
            for (MessageEventListener listener : set) {
                listener.handleMessageEvent(event);
            }
        }
    }
}
