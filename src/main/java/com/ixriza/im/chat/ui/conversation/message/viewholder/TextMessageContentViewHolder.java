/*
 * Renders a text chat bubble and manages its optional translation, which can be hidden, shown in
 * place of the original text, or shown beneath it. onBind first styles the bubble through setChat.
 * Outgoing messages then go straight to emoji rendering, and incoming ones go through setTrans,
 * which reads the translation from the UiMessage or from TranslationLruCache. The translation icon
 * and the Translate and hide-translation menu items lead to onClickTran or hideTranslation. These
 * either toggle the views in place, or fetch a translation through TranslatApi and post the
 * updated UiMessage to conversationViewModel. UiMessage.translationStatus is the shared state: 3
 * is stored once a translation is shown or fetched, 2 when it is collapsed, and 0 after a failed
 * fetch.
 */
package com.ixriza.im.chat.ui.conversation.message.viewholder;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.lqr.emoji.MoonUtils;
import com.ixriza.chat.R;
import com.ixriza.im.chat.ResourceManager;
import com.ixriza.im.chat.annotation.EnableContextMenu;
import com.ixriza.im.chat.annotation.MessageContentType;
import com.ixriza.im.chat.annotation.MessageContextMenuItem;
import com.ixriza.im.chat.cache.LruCacheUtil;
import com.ixriza.im.chat.cache.TranslationLruCache;
import com.ixriza.im.chat.cache.UserSettingManager;
import com.ixriza.im.chat.datareport.DataReportUtil;
import com.ixriza.im.chat.net.Callback;
import com.ixriza.im.chat.net.api.TranslatApi;
import com.ixriza.im.chat.net.api.result.TranslationResult;
import com.ixriza.im.chat.ui.IMBaseFragment;
import com.ixriza.im.chat.ui.conversation.message.model.UiMessage;
import com.ixriza.im.chat.ui.utils.NetWorkUtil;
import com.ixriza.im.chat.ui.utils.ScreenUtil;
import com.ixriza.im.client.message.GameExtra;
import com.ixriza.im.client.message.Message;
import com.ixriza.im.client.message.TextMessageContent;
import com.ixriza.im.client.message.core.MessageDirection;
import com.ixriza.im.client.remote.ChatManager;
import com.ixriza.im.entry.IMLogUtil;

import java.util.ArrayList;
import java.util.List;

@EnableContextMenu
@MessageContentType(TextMessageContent.class)
public class TextMessageContentViewHolder extends NormalMessageContentViewHolder {
    /**
     * Width cap read once in the constructor and applied to both text views in findView only when
     * isLandscape is true.
     */
    private int maxWidth;
    private boolean isLandscape;
    /**
     * Main bubble text; it shows the original content or, with auto-translation on and a
     * translation expanded, the translation itself.
     */
    TextView contentTextView;

    /**
     * Second text line, filled only when auto-translation is off; it shows the translation below
     * the original, between v_line and v_line2.
     */
    TextView tv_translation;
    private View v_line, v_line2;

    /**
     * Handles a translate request from the icon or the menu. If a translation is already held, it
     * only toggles the view. With auto-translation on, a status other than 2 collapses to the
     * original and stores 2, while status 2 puts the translation into contentTextView and stores
     * 3. With auto-translation off, it stores 3 and posts the message for setTrans to lay out.
     * Without a translation, it needs a network connection, shows the loading GIF and asks the
     * server about this one message.
     */
    private void onClickTran(View view, UiMessage message) {
        int translationStatus = message != null ? message.translationStatus : 0;
        if (!TextUtils.isEmpty(message.translationContent)) {
            if (UserSettingManager.getInstance().isAutoTransation()) {
                if (translationStatus != 2) {
                    //自动翻译，收起翻译
                    iv_translation.setSelected(false);
                    iv_translation.setVisibility(View.VISIBLE);
                    tv_translation.setVisibility(View.GONE);
                    v_line.setVisibility(View.GONE);
                    v_line2.setVisibility(View.GONE);
                    tv_bg_translation.setVisibility(View.GONE);
                    MoonUtils.identifyFaceExpression(context.getContext(), contentTextView, ((TextMessageContent) message.message.content).getContent(), ImageSpan.ALIGN_BOTTOM);
                    v_line.setVisibility(View.GONE);
                    v_line2.setVisibility(View.GONE);
                    message.translationStatus = 2;
                } else {
                    //自动翻译，展开翻译
                    iv_translation.setSelected(true);
                    iv_translation.setVisibility(View.VISIBLE);
                    tv_translation.setVisibility(View.GONE);
                    tv_bg_translation.setVisibility(View.GONE);
                    MoonUtils.identifyFaceExpression(context.getContext(), contentTextView, message.translationContent, ImageSpan.ALIGN_BOTTOM);
                    v_line.setVisibility(View.GONE);
                    v_line2.setVisibility(View.GONE);
                    message.translationStatus = 3;
                }
            } else {
                message.translationStatus = 3;
                conversationViewModel.postMessageUpdate(message);
            }
            return;
        }
        // Offline requests stop here with a toast and leave translationStatus unchanged, so the
        // loading image is never started.
        if (!NetWorkUtil.isConnected(context.getContext())) {
            Toast.makeText(context.getContext(), context.getContext().getResources().getString(R.string.sdk_im_network_not_reachable_tooltip), Toast.LENGTH_SHORT).show();
            return;
        }
        // The loading image started here is hidden only by stopIvTranslationLoadingImageView,
        // which setTrans calls for received messages.
        setIv_translation_loading();
        final long messageUid = message.message.messageUid;
        // The API takes a list of ids, but exactly one is sent, so only the first result entry is
        // examined below.
        final List<Long> mids = new ArrayList<>();
        mids.add(messageUid);
        TranslatApi.transientd(context.getContext(), ChatManager.Instance().getUserId(), message.message.conversation, mids, new Callback<TranslationResult>() {
            @Override
            public void onSuccess(TranslationResult data) {
                if (data != null) {
                    List<TranslationResult.TranslationContent> resultContents = data.messageList;
                    if (resultContents != null && !resultContents.isEmpty()) {
                        final TranslationResult.TranslationContent content = data.messageList.get(0);
                        // The result is accepted only when its mid equals the requested messageUid
                        // and its text is non-empty. An entry for another message, or one with
                        // blank text, falls through to the reset below.
                        if (data.messageList.get(0).mid == messageUid && (!TextUtils.isEmpty(content.content))) {
                            message.translationStatus = 3;
                            message.translationContent = content.content;
                            conversationViewModel.postMessageUpdate(message);
                            // Caching the result lets setTrans restore the translation from
                            // TranslationLruCache when a later UiMessage arrives without
                            // translationContent.
                            TranslationLruCache.getInstance().addTranslationContent(message,content);
                            return;
                        }
                    }
                }
                // An unusable response resets the status to 0 and clears the text, so the menu
                // filter's bit test, (0 & 3) != 3, treats the message as untranslated again.
                message.translationStatus = 0;
                message.translationContent = "";
                conversationViewModel.postMessageUpdate(message);
            }

            @Override
            public void onFailure(String code, String errorMessage) {
                if (IMLogUtil.DEBUG) {
                    String log = "code=" + code + "&message=" + errorMessage;
                }
                // Request failures and server failures get the same reset as an unusable
                // successful response.
                message.translationStatus = 0;
                message.translationContent = "";
                conversationViewModel.postMessageUpdate(message);
            }

            @Override
            public void onServerFailure(String code, String errorMessage) {
                if (IMLogUtil.DEBUG) {
                    String log = "code=" + code + "&message=" + errorMessage;
                }
                message.translationStatus = 0;
                message.translationContent = "";
                conversationViewModel.postMessageUpdate(message);
            }

        });
    }

    /**
     * Orientation and landscape width are captured once per holder, so a reused holder keeps the
     * values from the time it was created.
     */
    public TextMessageContentViewHolder(IMBaseFragment context, RecyclerView.Adapter adapter, View itemView) {
        super(context, adapter, itemView);
        isLandscape = ScreenUtil.isLandscape(context.getContext());
        maxWidth = ScreenUtil.getLandscapeConversationWidth(context.getContext());
    }

    /**
     * Chooses the bubble background and text colours. The VIP path needs switchVipChatThemeId == 1
     * and a non-empty chatThemeId. It tries a nine-patch cached in LruCacheUtil under
     * ResourceManager.getChat(key), then a packaged drawable from
     * ResourceManager.getChatIdentifier(key), and falls back to the plain bubble for the message's
     * direction only when both are missing. Plain sent bubbles recolour only contentTextView.
     */
    @SuppressLint("ResourceAsColor")
    private void setChat(UiMessage message) {
        Message messageItem = message.message;
        GameExtra messageExtra = messageItem.messageExtra;
        if (messageExtra != null && messageExtra.switchVipChatThemeId == 1) {
            if (messageExtra != null && !TextUtils.isEmpty(messageExtra.chatThemeId)) {
                /* 设置vip背景*/
                String key = messageExtra.chatThemeId;
                String vipKey = ResourceManager.getChat(key);
                NinePatchDrawable drawable = LruCacheUtil.getInstance().getNinePatchDrawable(vipKey);
                if (drawable != null) {
                    rv_item_text_backgroud.setBackground(drawable);
                    contentTextView.setTextColor(context.getResources().getColor(R.color.content_text_vip));
                    tv_translation.setTextColor(context.getResources().getColor(R.color.content_text_vip));
                    v_line.setBackgroundColor(context.getResources().getColor(R.color.content_text_vip));
                    v_line2.setBackgroundColor(context.getResources().getColor(R.color.content_text_vip));
                } else {
                    /* 读取app中背景case*/
                    int vipResId = ResourceManager.getChatIdentifier(key);
                    // Only a positive id is used as a drawable resource; otherwise the
                    // direction-based default bubble applies.
                    if (vipResId > 0) {
                        rv_item_text_backgroud.setBackgroundResource(vipResId);
                        contentTextView.setTextColor(context.getResources().getColor(R.color.content_text_vip));
                        tv_translation.setTextColor(context.getResources().getColor(R.color.content_text_vip));
                        v_line.setBackgroundColor(context.getResources().getColor(R.color.content_text_vip));
                        v_line2.setBackgroundColor(context.getResources().getColor(R.color.content_text_vip));
                    } else {
                        if (messageItem.direction == MessageDirection.Receive) {
                            rv_item_text_backgroud.setBackgroundResource(R.drawable.img_bubble_receive);
                            contentTextView.setTextColor(context.getResources().getColor(R.color.receive_content_text));
                            tv_translation.setTextColor(context.getResources().getColor(R.color.receive_content_text));
                            v_line.setBackgroundColor(context.getResources().getColor(R.color.receive_content_text));
                            v_line2.setBackgroundColor(context.getResources().getColor(R.color.receive_content_text));
                        } else {
                            rv_item_text_backgroud.setBackgroundResource(R.drawable.img_bubble_send);
                            contentTextView.setTextColor(context.getResources().getColor(R.color.send_content_text));
                        }
                    }
                }
            } else {
                /* 没有vip皮肤*/
                if (messageItem.direction == MessageDirection.Receive) {
                    rv_item_text_backgroud.setBackgroundResource(R.drawable.img_bubble_receive);
                    contentTextView.setTextColor(context.getResources().getColor(R.color.receive_content_text));
                    tv_translation.setTextColor(context.getResources().getColor(R.color.receive_content_text));
                    v_line.setBackgroundColor(context.getResources().getColor(R.color.receive_content_text));
                    v_line2.setBackgroundColor(context.getResources().getColor(R.color.receive_content_text));
                } else {
                    rv_item_text_backgroud.setBackgroundResource(R.drawable.img_bubble_send);
                    contentTextView.setTextColor(context.getResources().getColor(R.color.send_content_text));
                }
            }

        } else {
            if (messageItem.direction == MessageDirection.Receive) {
                rv_item_text_backgroud.setBackgroundResource(R.drawable.img_bubble_receive);
                contentTextView.setTextColor(context.getResources().getColor(R.color.receive_content_text));
                tv_translation.setTextColor(context.getResources().getColor(R.color.receive_content_text));
                v_line.setBackgroundColor(context.getResources().getColor(R.color.receive_content_text));
                v_line2.setBackgroundColor(context.getResources().getColor(R.color.receive_content_text));
            } else {
                rv_item_text_backgroud.setBackgroundResource(R.drawable.img_bubble_send);
                contentTextView.setTextColor(context.getResources().getColor(R.color.send_content_text));
            }
        }
    }

    /**
     * Copies the original message text, never the translation, to the clipboard under the label
     * "messageContent". A missing clipboard service returns without action, and any throwable is
     * printed rather than propagated.
     */
    @MessageContextMenuItem(
            title = "复制",
            confirm = false, priority = 11, tag = "clip"
    )
    public void clip(View itemView, UiMessage message) {
        try {
            ClipboardManager cmb = (ClipboardManager) context.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (cmb == null) {
                return;
            }
            ClipData clipData = ClipData.newPlainText("messageContent", ((TextMessageContent) message.message.content).getContent());
            cmb.setPrimaryClip(clipData);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the Report item gets its own localized confirmation text; every other tag defers to the
     * parent class.
     */
    @Override
    public String contextMenuItemConfirmTitle(UiMessage message, String tag) {
        if ("Report".equals(tag)) {
            return context.getResources().getString(R.string.sdk_im_message_opration_report_confirm_tooltip);
        } else {
            return super.contextMenuItemConfirmTitle(message, tag);
        }
    }

    /**
     * When the message direction is Send and the sender is the current user, this returns true for
     * Translate, hide translation and Report. For other messages, Report returns false, while
     * Translate and hide translation test the low two bits of translationStatus. Status 3 gives 3
     * & 3 = 3, so Translate yields true and hide translation false. Status 2 gives 2 & 3 = 2, the
     * reverse, and status 0 behaves like status 2.
     */
    @Override
    public boolean contextMenuItemFilter(UiMessage message, String tag) {
        Message msg = message.message;
        if ("Translate".equals(tag)) {
            //翻译
            return msg.direction == MessageDirection.Send && TextUtils.equals(msg.sender, ChatManager.Instance().getUserId()) ? true : ((message.translationStatus & 3) == 3);
        } else if ("hide translation".equals(tag)) {
            //收起翻译
            return msg.direction == MessageDirection.Send && TextUtils.equals(msg.sender, ChatManager.Instance().getUserId()) ? true : ((message.translationStatus & 3) != 3);
        } else if ("Report".equals(tag)) {
            //举报
            return msg.direction == MessageDirection.Send && TextUtils.equals(msg.sender, ChatManager.Instance().getUserId()) ? true : false;
        } else {
            return super.contextMenuItemFilter(message, tag);
        }
    }

    /**
     * Maps each of the four tags to a localized string resource, so the Chinese titles in the
     * annotations are not the text shown for them.
     */
    @Override
    public String contextMenuItemTitle(UiMessage message, String tag) {
        if ("clip".equals(tag)) {
            return context.getResources().getString(R.string.sdk_im_message_opeation_copy_linkbutton);
        } else if ("Translate".equals(tag)) {
            return context.getResources().getString(R.string.sdk_im_message_operation_translate_linkbutton);
        } else if ("hide translation".equals(tag)) {
            return context.getResources().getString(R.string.sdk_im_message_operation_hide_translate_linkbutton);
        } else if ("Report".equals(tag)) {
            return context.getResources().getString(R.string.sdk_im_message_opration_report_linkbutton);
        } else {
            return super.contextMenuItemTitle(message, tag);
        }
    }


    /**
     * Bubble container whose background setChat replaces on every bind.
     */
    RelativeLayout rv_item_text_backgroud;
    @Override
    public void findView(View itemView) {
        super.findView(itemView);
        rv_item_text_backgroud = itemView.findViewById(R.id.rv_item_text_backgroud);

        contentTextView = itemView.findViewById(R.id.contentTextView);
        v_line = itemView.findViewById(R.id.v_line);
        // v_line2 is looked up by name at run time in the activity's package, not through R.id.
        int resId = context.getResources().getIdentifier("v_line2", "id", context.getActivity().getPackageName());
        v_line2 = itemView.findViewById(resId);
        tv_translation = itemView.findViewById(R.id.tv_translation);
        // Width caps apply only in landscape; in portrait the layout's own limits stand.
        if (isLandscape) {
            contentTextView.setMaxWidth(maxWidth);
            tv_translation.setMaxWidth(maxWidth);
        }
        iv_translation_loading = itemView.findViewById(R.id.iv_translation_loading);
        // Taps on the text go to onClickTest, and taps on the translation icon go to
        // onClickIvTranslation.
        contentTextView.setOnClickListener(view -> {
            onClickTest(view);
        });
        iv_translation.setOnClickListener(view -> {
            onClickIvTranslation(view);
        });
    }


    /**
     * Styling runs on every bind because the holder is reused across messages. Sent messages show
     * sensContent and never enter the translation logic; received messages go through setTrans.
     */
    @Override
    public void onBind(UiMessage message) {
        setChat(message);
        if (message.message.direction == MessageDirection.Send) {
            MoonUtils.identifyFaceExpression(context.getContext(), contentTextView, message.message.sensContent, ImageSpan.ALIGN_BOTTOM);
        } else {
            setTrans(message);
        }
    }

    ImageView iv_translation_loading;

    /**
     * Plays the ig_sending image through Glide into the loading view, then shows it with the first
     * separator line while a translation request is in flight.
     */
    public void setIv_translation_loading() {
        Glide.with(context).load(Integer.valueOf(R.mipmap.ig_sending)).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)).into(iv_translation_loading);
        v_line.setVisibility(View.VISIBLE);
        iv_translation_loading.setVisibility(View.VISIBLE);
    }

    /**
     * Lays out a received message for its current translation state. A missing translationContent
     * is filled from TranslationLruCache, and the loading image is stopped first. With
     * auto-translation on, status 2 shows the original, and any other status shows the translation
     * in contentTextView and stores 3. With it off and a status other than 2, the original stays
     * in contentTextView, the translation goes in tv_translation between the lines, and the status
     * becomes 3. Every other path, including sent messages and null input, ends by hiding the
     * translation views.
     */
    public void setTrans(@Nullable final UiMessage message) {
        if (message != null && message.message != null) {
            switch (message.message.direction) {
                case Receive:
                    // The icon stays visible on every received message, whether or not a
                    // translation exists yet.
                    iv_translation.setVisibility(View.VISIBLE);
                    int translationStatus = message != null ? message.translationStatus : 0;
                    String content = message != null ? message.translationContent : "";
                    if (TextUtils.isEmpty(content)) {
                        TranslationResult.TranslationContent result = TranslationLruCache.getInstance().getTranslationContent(message);
                        if (result != null) {
                            content = result.content;
                            message.translationContent = content;
                        }
                    }
                    stopIvTranslationLoadingImageView();
                    if (!TextUtils.isEmpty(content)) {
                        if (UserSettingManager.getInstance().isAutoTransation()) {
                            if (translationStatus == 2) {
                                //自动翻译，收起翻译
                                iv_translation.setSelected(false);
                                iv_translation.setVisibility(View.VISIBLE);
                                tv_translation.setVisibility(View.GONE);
                                v_line.setVisibility(View.GONE);
                                v_line2.setVisibility(View.GONE);
                                tv_bg_translation.setVisibility(View.GONE);
                                MoonUtils.identifyFaceExpression(context.getContext(), contentTextView, ((TextMessageContent) message.message.content).getContent(), ImageSpan.ALIGN_BOTTOM);
                                v_line.setVisibility(View.GONE);
                                v_line2.setVisibility(View.GONE);
                            } else {
                                //自动翻译，展开翻译
                                iv_translation.setSelected(true);
                                iv_translation.setVisibility(View.VISIBLE);
                                tv_translation.setVisibility(View.GONE);
                                tv_bg_translation.setVisibility(View.GONE);
                                MoonUtils.identifyFaceExpression(context.getContext(), contentTextView, message.translationContent, ImageSpan.ALIGN_BOTTOM);
                                v_line.setVisibility(View.GONE);
                                v_line2.setVisibility(View.GONE);
                                message.translationStatus = 3;
                            }
                            // Returns early so the shared hiding code at the end of the method
                            // does not undo this layout.
                            return;
                        } else {
                            if (translationStatus != 2) {
                                iv_translation.setVisibility(View.GONE);
                                MoonUtils.identifyFaceExpression(context.getContext(), contentTextView, ((TextMessageContent) message.message.content).getContent(), ImageSpan.ALIGN_BOTTOM);
                                v_line.setVisibility(View.VISIBLE);
                                MoonUtils.identifyFaceExpression(context.getContext(), tv_translation, content, ImageSpan.ALIGN_BOTTOM);
                                tv_translation.setVisibility(View.VISIBLE);
                                tv_bg_translation.setVisibility(View.VISIBLE);
                                v_line2.setVisibility(View.VISIBLE);
                                message.translationStatus = 3;
                                return;
                            }
                        }
                    } else {
                        // No translation is available, so the original is shown and control falls
                        // through to hide the translation views.
                        MoonUtils.identifyFaceExpression(context.getContext(), contentTextView, ((TextMessageContent) message.message.content).getContent(), ImageSpan.ALIGN_BOTTOM);
                    }
                    break;
                default:
                    break;
            }
        } else {
            iv_translation.setVisibility(View.GONE);
        }
        v_line.setVisibility(View.GONE);
        v_line2.setVisibility(View.GONE);
        tv_translation.setVisibility(View.GONE);
        tv_bg_translation.setVisibility(View.GONE);
    }

    /**
     * Menu entry for translation; it shares onClickTran with the icon, then reports the click with
     * 1 as the first argument, where onClickIvTranslation passes 0. An exception in the report is
     * printed and does not undo the translation step.
     */
    @MessageContextMenuItem(
            title = "翻译",
            confirm = false, priority = 13, tag = "Translate"
    )
    public void translation(View itemView, UiMessage message) {
        onClickTran(itemView, message);
        try {
            DataReportUtil.reportTranslateclick(1, message.message.messageUid, ChatManager.Instance().getUserId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collapses a held translation back to the original text and stores status 2, making the same
     * view changes whether auto-translation is on or off. Without translationContent, nothing
     * changes.
     */
    @MessageContextMenuItem(
            title = "收起翻译",
            confirm = false, priority = 13, tag = "hide translation"
    )
    public void hideTranslation(View itemView, UiMessage message) {
        int translationStatus = message != null ? message.translationStatus : 0;
        if (!TextUtils.isEmpty(message.translationContent)) {
            if (UserSettingManager.getInstance().isAutoTransation()) {
                //自动翻译，收起翻译
                iv_translation.setSelected(false);
                iv_translation.setVisibility(View.VISIBLE);
                tv_translation.setVisibility(View.GONE);
                v_line.setVisibility(View.GONE);
                v_line2.setVisibility(View.GONE);
                tv_bg_translation.setVisibility(View.GONE);
                MoonUtils.identifyFaceExpression(context.getContext(), contentTextView, ((TextMessageContent) message.message.content).getContent(), ImageSpan.ALIGN_BOTTOM);
                v_line.setVisibility(View.GONE);
                v_line2.setVisibility(View.GONE);
                message.translationStatus = 2;
            } else {
                iv_translation.setSelected(false);
                iv_translation.setVisibility(View.VISIBLE);
                tv_translation.setVisibility(View.GONE);
                v_line.setVisibility(View.GONE);
                v_line2.setVisibility(View.GONE);
                tv_bg_translation.setVisibility(View.GONE);
                MoonUtils.identifyFaceExpression(context.getContext(), contentTextView, ((TextMessageContent) message.message.content).getContent(), ImageSpan.ALIGN_BOTTOM);
                v_line.setVisibility(View.GONE);
                v_line2.setVisibility(View.GONE);
                message.translationStatus = 2;
            }
        }
    }


    /**
     * Stops the loading animation if the view holds a running GifDrawable. Any other drawable type
     * makes the cast throw, which is caught. The view is hidden in every case.
     */
    public void stopIvTranslationLoadingImageView() {
        try {
            GifDrawable glideDrawable = (GifDrawable) iv_translation_loading.getDrawable();
            if (glideDrawable != null) {
                if (glideDrawable.isRunning()) {
                    glideDrawable.stop();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        iv_translation_loading.setVisibility(View.GONE);
    }

    /**
     * Passes the holder's itemView and message members rather than the tapped view, so the
     * translation applies to whichever message is currently bound. It then reports the click with
     * 0 as the first argument.
     */
    public void onClickIvTranslation(View view) {
        onClickTran(itemView, message);
        try {
            DataReportUtil.reportTranslateclick(0, message.message.messageUid, ChatManager.Instance().getUserId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onClickTest(View view) {

    }
}
