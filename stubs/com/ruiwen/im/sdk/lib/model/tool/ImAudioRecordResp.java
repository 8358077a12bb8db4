// Stand-in for the IM voice SDK's recording answer.
package com.ruiwen.im.sdk.lib.model.tool;

public class ImAudioRecordResp {
    private final String filePath;
    private final String ext;
    private final int time;

    public ImAudioRecordResp(String filePath, String ext, int time) {
        this.filePath = filePath;
        this.ext = ext;
        this.time = time;
    }
}
