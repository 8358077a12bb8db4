// Stand-in for the IM voice SDK's playback answer.
package com.ruiwen.im.sdk.lib.model.tool;

public class ImAudioPlayResp {
    private final String url;
    private final String filePath;
    private final String ext;

    public ImAudioPlayResp(String url, String filePath, String ext) {
        this.url = url;
        this.filePath = filePath;
        this.ext = ext;
    }
}
