/*
 * Static helpers over SpManager that remember the last opened conversation (target, type value and
 * bizType) and a review flag. saveCurrentConversation writes the three keys and
 * clearLastConversation blanks them. clearConversation blanks them only when its argument matches
 * what is stored.
 */
package com.ixriza.im.chat.cache;

import android.text.TextUtils;

import com.ixriza.im.client.model.Conversation;
import com.ixriza.sdk.core.IxriZaCore;

public class SharedPrefRepository {

    public static void clearConversation(Conversation conversation) {
        if (conversation == null) {
            return;
        }
        String target = conversation.target;
        int type = conversation.type.getValue();
        String lastConversationTarget = getLastConversationTarget();
        int lastConversationType = getLastConversationType();
        // Both target and type must match, so a group and a single chat with the same target id
        // are kept apart.
        if (TextUtils.equals(target, lastConversationTarget) && type == lastConversationType) {
            clearLastConversation();
        }
    }

    public static void clearLastConversation() {
        // The blank state is target "", type 0 and bizType "".
        SpManager.getInstance().putStringApply("converation_target", "");
        SpManager.getInstance().putIntApply("converation_type", 0);
        SpManager.getInstance().putStringApply("converation_bizType", "");
    }

    public static String getLastConversationBizType() {
        return SpManager.getInstance().getValue("converation_bizType");
    }

    public static String getLastConversationTarget() {
        return SpManager.getInstance().getValue("converation_target");
    }

    public static int getLastConversationType() {
        return SpManager.getInstance().getIntValue("converation_type");
    }

    public static boolean getReviewStatus() {
        return SpManager.getInstance().getBoolean("review_status");
    }

    public static void saveCurrentConversation(int type, String target, String bizType) {
        // Group conversations are always stored; others only while the private chat preview switch
        // is on, and otherwise the stored conversation stays as it was.
        if (Conversation.ConversationType.Group == Conversation.ConversationType.type(type)) {
            SpManager.getInstance().putStringApply("converation_target", target);
            SpManager.getInstance().putIntApply("converation_type", type);
            SpManager.getInstance().putStringApply("converation_bizType", bizType);
        } else {
            boolean isPrivateChatPreview = SwitchManager.getInstance().getPrivateChatPreview();
            if (isPrivateChatPreview) {
                SpManager.getInstance().putStringApply("converation_target", target);
                SpManager.getInstance().putIntApply("converation_type", type);
                SpManager.getInstance().putStringApply("converation_bizType", bizType);
            }
        }
    }

    public static void saveReviewStatus() {
        // Stores IxriZaCore.isGameReviewing as it is at the time of this call.
        SpManager.getInstance().putBoolean("review_status", IxriZaCore.isGameReviewing());
    }
}
