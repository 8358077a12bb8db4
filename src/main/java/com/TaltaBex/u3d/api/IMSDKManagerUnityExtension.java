/*
 * Bridges a Unity game to the GTImSdk messaging SDK. Unity calls the public GTImSdk_ methods, and
 * each one logs and forwards its arguments to GTImSdk's singleton. Asynchronous results come back
 * as MessageEvents: handleMessageEvent casts each event's body to the type tied to its code, turns
 * it into JSON with Gson, and passes it to a named Unity method through SendMessageToUnity.
 * GTImSdk_Init stores the receiving GameObject name and registers this object for eight event
 * codes, so it has to run before anything else. Init and logout report their synchronous boolean
 * result at once as hand-written JSON with result 0 or 1.
 */
package com.TaltaBex.u3d.api;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ruiwen.im.sdk.lib.core.GTImSdk;
import com.ruiwen.im.sdk.lib.event.MessageEvent;
import com.ruiwen.im.sdk.lib.event.MessageEventListener;
import com.ruiwen.im.sdk.lib.event.MessageEventSource;
import com.ruiwen.im.sdk.lib.model.login.ImThirdLoginResp;
import com.ruiwen.im.sdk.lib.model.login.ReconnectNotify;
import com.ruiwen.im.sdk.lib.model.tool.DownloadFileResp;
import com.ruiwen.im.sdk.lib.model.tool.ImAudioPlayResp;
import com.ruiwen.im.sdk.lib.model.tool.ImAudioRecognizeResp;
import com.ruiwen.im.sdk.lib.model.tool.ImAudioRecordResp;
import com.ruiwen.im.sdk.lib.model.tool.ImUploadFileResp;
import com.ruiwen.im.sdk.lib.model.tool.RecordVolumeNotify;
import com.unity3d.player.UnityPlayer;
import com.yaya.gson.Gson;

import java.util.ArrayList;

public class IMSDKManagerUnityExtension implements MessageEventListener {

    private static final String TAG = "Unity_Android";

    /**
     * Created on first getInstance call. Init stores the observer and registers listeners on this
     * one object, so every caller must reach it through getInstance to share that state.
     */
    private static IMSDKManagerUnityExtension Instance = null;

    public static IMSDKManagerUnityExtension getInstance() {
        if (Instance == null)
            Instance = new IMSDKManagerUnityExtension();
        return Instance;
    }

    private String observer;

    private String appId;
    private boolean isTest;
    private boolean isOversea;
    private String Nickname;
    private String uId;

    private Handler mHandler = new Handler(Looper.myLooper());
    public void GTImSdk_Init(String inappId, String inexPath, boolean inisTest, boolean inisOversea, boolean isProxy, String observers){
        Log.i(TAG, "GTImSdk_Init: appid=" + inappId + "isTest=" + inisTest + "isOversea=" + inisOversea + ",observer=" + observers);
        appId = inappId;
        isTest = inisTest;
        // observer names the Unity GameObject that receives every callback, so it must be set
        // before any SendMessageToUnity call.
        observer = observers;
        isOversea = inisOversea;
        // The eight codes registered here are exactly the cases in handleMessageEvent. A new code
        // needs both a registration and a case, or its event is never forwarded to Unity.
        MessageEventSource.getSingleton().addLinstener(69635,this);
        MessageEventSource.getSingleton().addLinstener(69651,this);
        MessageEventSource.getSingleton().addLinstener(102421,this);
        MessageEventSource.getSingleton().addLinstener(102402,this);
        MessageEventSource.getSingleton().addLinstener(102404,this);
        MessageEventSource.getSingleton().addLinstener(102417,this);
        MessageEventSource.getSingleton().addLinstener(102419,this);
        MessageEventSource.getSingleton().addLinstener(102409,this);
        // init's boolean picks which of the two result strings Unity gets. setProxy runs whether
        // or not init succeeded.
        boolean isSuccess = GTImSdk.getInstance().init(UnityPlayer.currentActivity,appId,isTest,isOversea);
        GTImSdk.getInstance().setProxy(isProxy);
        if (isSuccess) {
            SendMessageToUnity("onGTImSdkLiveInitResult","{\"result\":0,\"msg\":\"初始化成功\"}");
        } else {
            SendMessageToUnity("onGTImSdkLiveInitResult","{\"result\":1,\"msg\":\"初始化失败\"}");
        }
    }

    /**
     * Copies the Unity string array into an ArrayList in the same order, because Binding takes a
     * list. Nothing is sent back to Unity from this method itself.
     */
    public void GTImSdk_Binding(String tt,String gameServiceID,String[] channelList){
        Log.i(TAG, "GTImSdk_Binding :tt="+tt+"gameServiceID="+gameServiceID+"channelList"+channelList);

        ArrayList<String> channelArrayList = new ArrayList<String>();
        // An empty array yields an empty list, which is still passed on.
        for(int i = 0 ; i < channelList.length; i++){
            channelArrayList.add(channelList[i]);
        }
        GTImSdk.getInstance().Binding(tt,gameServiceID,channelArrayList);
    }

    public void GTImSdk_LogOut() {
        Log.i(TAG, "GTImSdk_LogOut");
        boolean isLogout = GTImSdk.getInstance().logout();
        if (isLogout) {
            SendMessageToUnity("onGTImSdkLiveLoginOutResp", "{\"result\":0,\"msg\":\"登出成功\"}");
        } else {
            SendMessageToUnity("onGTImSdkLiveLoginOutResp", "{\"result\":1,\"msg\":\"登出失败\"}");
        }
    }

    public void GTImSdk_setRecordMaxDuration(int time,boolean openVolume) {
        Log.i(TAG, "GTImSdk_setRecordMaxDuration:times="+time+"openVolume"+openVolume);
        GTImSdk.getInstance().setRecordMaxDuration(time,openVolume);
    }

    /**
     * needSpeech is narrowed to a byte by the cast, so only its low 8 bits reach the SDK. For
     * example, 1 stays 1 but 257 becomes 1.
     */
    public void GTImSdk_startAudioRecord(String filePath,String fileID, int needSpeech) {
        Log.i(TAG, "GTImSdk_startAudioRecord: filePath =" + filePath + "ext="+fileID+"speech="+needSpeech);
        GTImSdk.getInstance().startAudioRecord(filePath,fileID,(byte) needSpeech);
    }

    /**
     * Asks only on API 23 and later, and only while RECORD_AUDIO is not granted. The answer
     * arrives with request code 1 at the current activity's onRequestPermissionsResult, and
     * nothing here waits for it.
     */
    public void GTImSdk_SetPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (UnityPlayer.currentActivity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                UnityPlayer.currentActivity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            }
        }
    }

    public void GTImSdk_stopAudioRecord() {
        Log.i(TAG, "GTImSdk_stopAudioRecord");
        GTImSdk.getInstance().stopAudioRecord();
    }

    public void GTImSdk_playAudio(String url,String filepath,String id) {
        Log.i(TAG, "GTImSdk_playAudio: url="+url+"filePath="+filepath+"ext="+id);
        GTImSdk.getInstance().playAudio(url,filepath,id);
    }

    public void GTImSdk_stopPlayAudio(){
        Log.i(TAG, "GTImSdk_stopPlayAudio: ");
        GTImSdk.getInstance().stopPlayAudio();
    }

    public void GTImSdk_setSpeech_language(int audioType, int outputLanguage) {
        Log.i(TAG, "setSpeech_language: type="+audioType+"outType="+outputLanguage);
        // Unity hears back only when the SDK returns true. A false result produces no callback at
        // all.
        boolean isSetlanguage = GTImSdk.getInstance().setSpeech_language(audioType,outputLanguage);
        if(isSetlanguage){
            SendMessageToUnity("onGTImSdk_setSpeech_language","{\"result\":0,\"msg\":\"设置语音识别语言成功\"}");
        }
    }

    public void GTImSdk_release() {
        Log.i(TAG, "GTImSdk_release");
        GTImSdk.getInstance().release();
    }

    public void GTImSdk_uploadFile(String filePath, String fileid) {
        Log.i(TAG, "GTImSdk_uploadFile: picPath="+filePath+"fileId="+fileid);
        GTImSdk.getInstance().uploadFile(filePath,fileid);
    }


    public void GTImSdk_downloadFileReq(String strGTMsgId, String filename, String fileid) {
        Log.i(TAG, "GTImSdk_downloadFileReq:url="+strGTMsgId+"filePath"+filename+"fileId"+fileid);
        GTImSdk.getInstance().downloadFileReq(strGTMsgId,filename,fileid);
    }

    @Override
    public void handleMessageEvent(MessageEvent event) {
        // Each case casts getResultBody to the type that belongs to its code. A body of any other
        // type would throw ClassCastException here.
        switch(event.getbCode()){
            case 69635:
                ImThirdLoginResp msg = (ImThirdLoginResp) event.getMessage().getResultBody();
                // The JSON text is rewritten so that every occurrence of "describe", including any
                // inside values, becomes "msg". For example, {"describe":"ok"} becomes
                // {"msg":"ok"}.
                String loginJson = new Gson().toJson(msg).replace("describe","msg");
                SendMessageToUnity("onGTImSdkLiveLoginResp",loginJson);
                break;
            case 69651:
                // Reconnect notices reach Unity only with result code 0. Every other case forwards
                // its body without checking the code.
                if(event.getMessage().getResultCode() == 0){
                    ReconnectNotify reconnectNotify = (ReconnectNotify) event.getMessage().getResultBody();
                    SendMessageToUnity("onGTImSdkLiveReconnectNotify",new Gson().toJson(reconnectNotify));
                }
                break;
            case 102402:
                ImAudioRecordResp audioRecordResp = (ImAudioRecordResp) event.getMessage().getResultBody();
                SendMessageToUnity("onGTImSdkLiveImAudioRecordResp",new Gson().toJson(audioRecordResp));
                break;
            case 102404:
                ImAudioPlayResp audioPlayResp= (ImAudioPlayResp) event.getMessage().getResultBody();
                SendMessageToUnity("onGTImSdkLiveImAudioPlayResp",new Gson().toJson(audioPlayResp));
                break;
            case 102409:
                ImAudioRecognizeResp audioRecognizeResp = (ImAudioRecognizeResp) event.getMessage().getResultBody();
                SendMessageToUnity("onGTImSdkLiveImAudioRecognizeResp",new Gson().toJson(audioRecognizeResp));
                break;
            case 102417:
                ImUploadFileResp uploadFileResp = (ImUploadFileResp) event.getMessage().getResultBody();
                // A plain text replacement renames fileUrl to fileurl and fileId to fileid, and it
                // also alters any matching text inside values.
                String uploadJson = new Gson().toJson(uploadFileResp).replace("fileUrl","fileurl").replace("fileId","fileid");
                SendMessageToUnity("onGTImSdkLiveImUploadFileResp",uploadJson);
                break;
            case 102419:
                DownloadFileResp downloadFileResp = (DownloadFileResp) event.getMessage().getResultBody();
                SendMessageToUnity("onGTImSdkLiveDownloadFileResp",new Gson().toJson(downloadFileResp));
                break;
            case 102421:
                RecordVolumeNotify recordVolumeNotify = (RecordVolumeNotify) event.getMessage().getResultBody();
                SendMessageToUnity("onGTImSdkLiveRecordVolumeNotify",new Gson().toJson(recordVolumeNotify));
                break;
        }


    }

    /**
     * Uses the observer name set by GTImSdk_Init. path is the method invoked on that GameObject,
     * and msg is its single string argument.
     */
    private void SendMessageToUnity(String path, String msg) {
        UnityPlayer.UnitySendMessage(observer,path,msg);
    }
}
