// Stand-in for the IM voice SDK's upload answer.
package com.ruiwen.im.sdk.lib.model.tool;

public class ImUploadFileResp {
    private final String fileUrl;
    private final String fileId;

    public ImUploadFileResp(String fileUrl, String fileId) {
        this.fileUrl = fileUrl;
        this.fileId = fileId;
    }
}
