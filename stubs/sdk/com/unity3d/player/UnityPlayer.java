/*
 * Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayer, a host program that
 * can't be had here): the activity the engine runs in, and UnitySendMessage, which here records
 * each message sent to a game object instead of handing it to the engine's scripts.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    /** The activity the engine runs in; the host sets it. */
    public static Activity currentActivity;

    /** Every message sent, in order, as {gameObject, method, message}. */
    public static final List<String[]> sent = Collections.synchronizedList(new ArrayList<String[]>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        sent.add(new String[]{gameObject, method, message});
    }
}
