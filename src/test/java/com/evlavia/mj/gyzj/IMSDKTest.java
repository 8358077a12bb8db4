/*
 * Drives the voice chat and messaging bridge directly through its Unity-facing singleton and
 * checks the messages it sends back to the Unity object named at init. Each test starts from the
 * fresh launch of BridgeTest, then inits the bridge, calls one area (sign in, recording, playback,
 * file transfer, reconnect) and searches the captured output. output() runs the main looper and
 * returns everything captured so far, so later checks also see text from earlier calls in the same
 * test.
 */
package com.evlavia.mj.gyzj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.TaltaBex.u3d.api.IMSDKManagerUnityExtension;
import com.ruiwen.im.sdk.lib.event.MessageEvent;
import com.ruiwen.im.sdk.lib.event.MessageEventSource;
import com.ruiwen.im.sdk.lib.model.login.ReconnectNotify;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IMSDKTest extends BridgeTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final IMSDKManagerUnityExtension im = IMSDKManagerUnityExtension.getInstance();

	@Before
	public void initVoiceChat() {
		// JUnit runs BridgeTest.launch before this, so the bridge is always inited on a launched
		// activity; "IMObserver" is the receiver name that opens every line the tests look for.
		im.GTImSdk_Init("voice-app", "", false, false, false, "IMObserver");
	}

	@Test
	public void signInRenamesDescribeToMsgThenLogsOut() {
		im.GTImSdk_Binding("token", "server-1", new String[]{"world"});
		im.GTImSdk_LogOut();
		String out = output();
		// The init result reaches Unity even though the test itself only binds and logs out.
		assertTrue(out.contains("IMObserver onGTImSdkLiveInitResult {\"result\":0,"));
		assertTrue(out.contains("IMObserver onGTImSdkLiveLoginResp {\"result\":0,\"msg\":\"bound to server-1 [world]\""));
		// The bind answer carries its text under "msg"; a key named describe must not appear
		// anywhere in the output.
		assertFalse(out.contains("describe"));
		assertTrue(out.contains("IMObserver onGTImSdkLiveLoginOutResp {\"result\":0,"));
	}

	@Test
	public void recordingAsksMicrophoneAndReportsRecordVolumeAndSpeech() {
		im.GTImSdk_SetPermission();
		// Asking for the permission uses request code 1 and only RECORD_AUDIO.
		assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		im.GTImSdk_setRecordMaxDuration(60, true);
		im.GTImSdk_startAudioRecord("a.amr", "v1", 1);
		im.GTImSdk_stopAudioRecord();
		im.GTImSdk_setSpeech_language(1, 2);
		String out = output();
		assertTrue(out.contains("IMObserver onGTImSdkLiveRecordVolumeNotify {\"ext\":\"v1\""));
		assertTrue(out.contains("IMObserver onGTImSdkLiveImAudioRecordResp {\"filePath\":\"a.amr\",\"ext\":\"v1\",\"time\":0}"));
		assertTrue(out.contains("IMObserver onGTImSdkLiveImAudioRecognizeResp {\"filePath\":\"a.amr\",\"ext\":\"v1\""));
		assertTrue(out.contains("IMObserver onGTImSdk_setSpeech_language {\"result\":0,"));
	}

	@Test
	public void speechFlagKeepsOnlyTheLowByte() {
		im.GTImSdk_setRecordMaxDuration(60, false);
		// 256 is 0x100, whose low byte is 0, so speech recognition stays off; the first recording
		// test passes 1 and gets a recognize answer. With the volume flag false there is no volume
		// notify either.
		im.GTImSdk_startAudioRecord("b.amr", "v2", 256);
		im.GTImSdk_stopAudioRecord();
		assertTrue(output().contains("onGTImSdkLiveImAudioRecordResp"));
		assertFalse(output().contains("onGTImSdkLiveImAudioRecognizeResp"));
		assertFalse(output().contains("onGTImSdkLiveRecordVolumeNotify"));
	}

	@Test
	public void playbackReportsToUnity() {
		im.GTImSdk_playAudio("", "a.amr", "v1");
		im.GTImSdk_stopPlayAudio();
		im.GTImSdk_release();
		assertTrue(output().contains("IMObserver onGTImSdkLiveImAudioPlayResp {\"url\":\"\",\"filePath\":\"a.amr\",\"ext\":\"v1\"}"));
	}

	@Test
	public void uploadGivesLowercaseKeysAndDownloadCopiesTheFile() throws Exception {
		File voice = folder.newFile("voice.amr");
		Files.write(voice.toPath(), new byte[]{1, 2, 3});
		// The upload answer uses the lowercase keys fileurl and fileid; the url is the file's own
		// file URI, which the download below reads back.
		im.GTImSdk_uploadFile(voice.getPath(), "f1");
		String url = voice.toURI().toString();
		assertTrue(output().contains("IMObserver onGTImSdkLiveImUploadFileResp {\"fileurl\":\"" + url + "\",\"fileid\":\"f1\"}"));

		File copy = new File(folder.getRoot(), "copy.amr");
		im.GTImSdk_downloadFileReq(url, copy.getPath(), "f1");
		assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(copy.toPath()));
		assertTrue(output().contains("IMObserver onGTImSdkLiveDownloadFileResp {\"result\":0,"));
	}

	@Test
	public void reconnectIsForwardedOnlyOnSuccess() {
		// A reconnect event with status 1 reaches no one; the same event with status 0 is
		// forwarded with its user id.
		MessageEventSource.getSingleton().notifyListeners(new MessageEvent(69651, 1, new ReconnectNotify("u1")));
		assertFalse(output().contains("onGTImSdkLiveReconnectNotify"));
		MessageEventSource.getSingleton().notifyListeners(new MessageEvent(69651, 0, new ReconnectNotify("u1")));
		assertTrue(output().contains("IMObserver onGTImSdkLiveReconnectNotify {\"userId\":\"u1\"}"));
	}
}
