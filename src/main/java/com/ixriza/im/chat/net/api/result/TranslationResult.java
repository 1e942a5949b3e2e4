/*
 * Gson model for translation replies: a messageList whose entries carry the message id (mid), a
 * language tag and the text, each matched to the JSON key given in its SerializedName.
 */
package com.ixriza.im.chat.net.api.result;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TranslationResult {
    @SerializedName("messageList")
    public List<TranslationContent> messageList;

    public static class TranslationContent {
        @SerializedName("mid")
        public long mid;
        @SerializedName("lang")
        public String lang;
        @SerializedName("content")
        public String content;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
