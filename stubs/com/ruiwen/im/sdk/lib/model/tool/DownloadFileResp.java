// Stand-in for the IM voice SDK's download answer.
package com.ruiwen.im.sdk.lib.model.tool;

public class DownloadFileResp {
    private final int result;
    private final String url;
    private final String fileName;
    private final String fileId;

    public DownloadFileResp(int result, String url, String fileName, String fileId) {
        this.result = result;
        this.url = url;
        this.fileName = fileName;
        this.fileId = fileId;
    }
}
