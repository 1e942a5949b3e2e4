/*
 * Process-wide singleton that queues raw push payload strings and later turns the newest one into
 * a navigation to the IM screen. handlePushContent parses the last queued JSON as PushContent. For
 * page 1 or 2 it posts IMLuaBridgeProxy.gotoIMFragment onto the ChatManager main handler, then
 * empties the queue.
 */
package com.ixriza.im.chat.push;

import android.os.Bundle;

import com.google.gson.Gson;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.game.IMLuaBridgeProxy;

import java.util.ArrayList;
import java.util.List;

public class PushImManager {

    private List<String> mPushContents = new ArrayList<>();

    private static final class SingletonHolder {
        /**
         * Created lazily on the first getInstance call through the holder-class idiom, which
         * relies on JVM class initialisation to construct it once.
         */
        private static final PushImManager INSTANCE = new PushImManager();
    }

    public static PushImManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private PushImManager() {
    }

    public void addPushContent(String pushContent) {
        String log = "pushContent=" + pushContent;
        mPushContents.add(pushContent);
    }

    public void clear() {
        mPushContents.clear();
    }

    public void handlePushContent() {
        try {
            if (!mPushContents.isEmpty()) {
                // Only the most recently added payload is used; older ones are discarded by the
                // clear below.
                String pushContentStr = mPushContents.get(mPushContents.size() - 1);
                Gson gson = new Gson();
                PushContent pushContent = gson.fromJson(pushContentStr, PushContent.class);
                // If Gson yields null, for example for empty input, this returns without clearing
                // and the queue keeps its entries. A parse exception also skips the clear, through
                // the catch.
                if (pushContent == null) {
                    return;
                }
                switch (pushContent.page) {
                    case 0: {

                        break;
                    }
                    case 1: {
                        Bundle arguments = new Bundle();
                        arguments.putString("target", "");
                        arguments.putString("chatUIType", "");
                        ChatManager.Instance().getMainHandler().post(() -> IMLuaBridgeProxy.gotoIMFragment(arguments));
                        break;
                    }
                    case 2: {
                        Bundle arguments = new Bundle();
                        // Page 2 opens the conversation named by targetId with chatUIType "-1".
                        // Page 1 above opens the IM screen with an empty target and type.
                        arguments.putString("target", pushContent.targetId);
                        arguments.putString("chatUIType", String.valueOf(-1));
                        ChatManager.Instance().getMainHandler().post(() -> IMLuaBridgeProxy.gotoIMFragment(arguments));
                        break;
                    }
                    default:
                        break;
                }
                // Page 0 and unknown pages also reach this line, so they empty the queue without
                // navigating.
                clear();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
