package com.ixriza.im.game;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.ixriza.im.chat.IMIntentUtil;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.sdk.core.IxriZaCore;

/**
 * Opens the chat pages over the game's activity, as the game or a push asks.
 */
public class IMLuaBridgeProxy {
    /**
     * Opens the chat home, or the chat the bundle names ("target", "chatUIType").
     */
    public static void gotoIMFragment(Bundle bundle) {
        IMIntentUtil.startIMFragment((FragmentActivity) IxriZaCore.getGameActivity(), bundle);
    }

    /**
     * Opens the chat with targetId (chatUIType 1 private, 2 group), with shareContent to send, on the
     * main thread (the game calls this from its own thread).
     */
    public static void chatTargetId(String chatUIType, String targetId, String shareContent) {
        Bundle bundle = new Bundle();
        bundle.putString("target", targetId);
        bundle.putString("chatUIType", chatUIType);
        bundle.putString("shareContent", shareContent);
        ChatManager.Instance().getMainHandler().post(() -> gotoIMFragment(bundle));
    }
}
