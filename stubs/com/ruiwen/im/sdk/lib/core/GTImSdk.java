// Stand-in for the IM voice SDK (a client of the game's voice server, which cannot be reached
// here). Each call that IMSDKManagerUnityExtension listens for answers at once through
// MessageEventSource with a body built from the call; files are "uploaded" as file: URLs.
package com.ruiwen.im.sdk.lib.core;

import android.content.Context;
import android.text.TextUtils;

import com.ruiwen.im.sdk.lib.event.MessageEvent;
import com.ruiwen.im.sdk.lib.event.MessageEventSource;
import com.ruiwen.im.sdk.lib.model.login.ImThirdLoginResp;
import com.ruiwen.im.sdk.lib.model.tool.DownloadFileResp;
import com.ruiwen.im.sdk.lib.model.tool.ImAudioPlayResp;
import com.ruiwen.im.sdk.lib.model.tool.ImAudioRecognizeResp;
import com.ruiwen.im.sdk.lib.model.tool.ImAudioRecordResp;
import com.ruiwen.im.sdk.lib.model.tool.ImUploadFileResp;
import com.ruiwen.im.sdk.lib.model.tool.RecordVolumeNotify;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

public class GTImSdk {

    private static final GTImSdk instance = new GTImSdk();

    private boolean loggedIn;
    private int maxDuration;
    private boolean openVolume;
    private String recordPath;
    private String recordId;
    private byte needSpeech;
    private long recordStart;

    public static GTImSdk getInstance() {
        return instance;
    }

    private static void answer(int code, int resultCode, Object body) {
        MessageEventSource.getSingleton().notifyListeners(new MessageEvent(code, resultCode, body));
    }

    public boolean init(Context context, String appId, boolean isTest, boolean isOversea) {
        return context != null && !TextUtils.isEmpty(appId);
    }

    public void setProxy(boolean isProxy) {
    }

    public void Binding(String tt, String gameServiceID, ArrayList<String> channelList) {
        loggedIn = !TextUtils.isEmpty(tt);
        String describe = (loggedIn ? "bound to " : "no token for ") + gameServiceID + " " + channelList;
        answer(69635, loggedIn ? 0 : 1, new ImThirdLoginResp(loggedIn ? 0 : 1, describe, gameServiceID, channelList));
    }

    public boolean logout() {
        boolean wasLoggedIn = loggedIn;
        loggedIn = false;
        return wasLoggedIn;
    }

    public void setRecordMaxDuration(int time, boolean openVolume) {
        this.maxDuration = time;
        this.openVolume = openVolume;
    }

    public void startAudioRecord(String filePath, String fileID, byte needSpeech) {
        recordPath = filePath;
        recordId = fileID;
        this.needSpeech = needSpeech;
        recordStart = System.currentTimeMillis();
        if (openVolume) {
            // No microphone here: the volume heard is silence.
            answer(102421, 0, new RecordVolumeNotify(fileID, 0));
        }
    }

    public void stopAudioRecord() {
        int time = (int) ((System.currentTimeMillis() - recordStart) / 1000);
        if (maxDuration > 0) {
            time = Math.min(time, maxDuration);
        }
        answer(102402, 0, new ImAudioRecordResp(recordPath, recordId, time));
        if (needSpeech != 0) {
            answer(102409, 0, new ImAudioRecognizeResp(recordPath, recordId, ""));
        }
    }

    public void playAudio(String url, String filePath, String id) {
        answer(102404, 0, new ImAudioPlayResp(url, filePath, id));
    }

    public void stopPlayAudio() {
    }

    public boolean setSpeech_language(int audioType, int outputLanguage) {
        return true;
    }

    public void release() {
        recordPath = null;
        recordId = null;
    }

    public void uploadFile(String filePath, String fileId) {
        answer(102417, 0, new ImUploadFileResp(new File(filePath).toURI().toString(), fileId));
    }

    public void downloadFileReq(String url, String fileName, String fileId) {
        int result = 0;
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, new File(fileName).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            result = 1;
        }
        answer(102419, result, new DownloadFileResp(result, url, fileName, fileId));
    }
}
