/*
 * Reads and writes plain text on the Android system clipboard through the game activity's
 * ClipboardManager, using a lazily created single instance that Jni forwards to. Reading uses only
 * the first clip item, converted to text, and falls back to an empty string when there is no
 * manager or no item.
 */
package io.github.sytabex.srgamejni;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

class ClipboardService {

    private static ClipboardService instance;

    static ClipboardService GetInstance(){
        if (instance == null){
            instance = new ClipboardService();
        }
        return instance;
    }

    String FromSystemClipboard(){
        ClipboardManager clipboardManger = (ClipboardManager)Jni.GetGameActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManger != null){
            ClipData clipData = clipboardManger.getPrimaryClip();
            if (clipData != null && clipData.getItemCount() > 0){
                // Only item 0 is read; coerceToText gives a text form even when the item holds a
                // URI or an intent instead of plain text.
                CharSequence text = clipData.getItemAt(0).coerceToText(Jni.GetGameActivity().getApplicationContext());
                return text.toString();
            }
        }
        return "";
    }

    void ToSystemClipboard(String content){
        ClipboardManager clipboardManger = (ClipboardManager)Jni.GetGameActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManger != null){
            ClipData clipData = ClipData.newPlainText(ClipboardService.class.getName(),content);
            clipboardManger.setPrimaryClip(clipData);
        }
    }

}
