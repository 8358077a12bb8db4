// Stand-in for the IM voice SDK's event: a code and a message with a result code and body.
package com.ruiwen.im.sdk.lib.event;

public class MessageEvent {

    public static class Message {
        private final int resultCode;
        private final Object resultBody;

        Message(int resultCode, Object resultBody) {
            this.resultCode = resultCode;
            this.resultBody = resultBody;
        }

        public int getResultCode() {
            return resultCode;
        }

        public Object getResultBody() {
            return resultBody;
        }
    }

    private final int bCode;
    private final Message message;

    public MessageEvent(int bCode, int resultCode, Object resultBody) {
        this.bCode = bCode;
        this.message = new Message(resultCode, resultBody);
    }

    public int getbCode() {
        return bCode;
    }

    public Message getMessage() {
        return message;
    }
}
