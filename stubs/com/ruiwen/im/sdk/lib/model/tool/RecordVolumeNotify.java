// Stand-in for the IM voice SDK's recording volume notice.
package com.ruiwen.im.sdk.lib.model.tool;

public class RecordVolumeNotify {
    private final String ext;
    private final int volume;

    public RecordVolumeNotify(String ext, int volume) {
        this.ext = ext;
        this.volume = volume;
    }
}
