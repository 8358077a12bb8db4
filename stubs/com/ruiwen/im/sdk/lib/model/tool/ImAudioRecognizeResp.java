// Stand-in for the IM voice SDK's speech-recognition answer.
package com.ruiwen.im.sdk.lib.model.tool;

public class ImAudioRecognizeResp {
    private final String filePath;
    private final String ext;
    private final String text;

    public ImAudioRecognizeResp(String filePath, String ext, String text) {
        this.filePath = filePath;
        this.ext = ext;
        this.text = text;
    }
}
