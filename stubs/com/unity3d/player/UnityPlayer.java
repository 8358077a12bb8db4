// Stand-in for the Unity player (a host engine that cannot run here): it keeps the activity that
// hosts the game and shows each message that the Java side sends to the game's scripts.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + " " + method + " " + message);
    }
}
