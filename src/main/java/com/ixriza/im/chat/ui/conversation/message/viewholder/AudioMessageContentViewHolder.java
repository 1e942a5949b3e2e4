/*
 * Binds a sound message into a chat row. The row has a bubble whose width grows with the clip's
 * duration, a duration label, a marker on received clips not yet played, a download spinner, and
 * either a static speaker icon or an animated GIF while playing. onBind calls setChat first
 * because its result, whether a theme bubble was applied, picks the text colour and the VIP
 * variants of the icon and GIF chosen by audioAnimation. Bubble width comes from getAudioMaxWidth,
 * which caches its maximum in static fields shared by all holders. Tapping the bubble hands the
 * message to the conversation view model, and translation is always hidden for audio.
 */
package com.ixriza.im.chat.ui.conversation.message.viewholder;

import android.annotation.SuppressLint;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.ixriza.chat.R;
import com.ixriza.im.chat.Language;
import com.ixriza.im.chat.ResourceManager;
import com.ixriza.im.chat.annotation.EnableContextMenu;
import com.ixriza.im.chat.annotation.MessageContentType;
import com.ixriza.im.chat.cache.LruCacheUtil;
import com.ixriza.im.chat.ui.IMBaseFragment;
import com.ixriza.im.chat.ui.conversation.message.model.UiMessage;
import com.ixriza.im.chat.ui.utils.ScreenUtil;
import com.ixriza.im.chat.ui.utils.UIUtils;
import com.ixriza.im.client.message.GameExtra;
import com.ixriza.im.client.message.Message;
import com.ixriza.im.client.message.SoundMessageContent;
import com.ixriza.im.client.message.core.MessageDirection;
import com.ixriza.im.client.message.core.MessageStatus;
import com.ixriza.im.client.remote.ChatManager;

@EnableContextMenu
@MessageContentType(SoundMessageContent.class)
public class AudioMessageContentViewHolder extends MediaMessageContentViewHolder {
    TextView durationTextView;
    ImageView iv_audio;
    ImageView ivAudioAnimation;
    RelativeLayout rv_item_text_backgroud;
    ProgressBar progressDown;
    /**
     * Marker that onBind shows on received messages whose status is not Played and hides once they
     * are Played.
     */
    @Nullable
    View playStatusIndicator;

    /**
     * Shared by every instance. Later holders reuse the value while their isLandscape matches the
     * orientation it was derived for, whatever their own conversationWidth.
     */
    static float max_width = 0f;
    /**
     * Orientation that max_width was last derived for.
     */
    static boolean max_width_landscape = false;
    /**
     * 60 dp converted to pixels once per process: the smallest bubble width, and also subtracted
     * from the maximum so that a 60-second clip reaches exactly the full cap.
     */
    static int dip = UIUtils.dip2Px(60);
    /**
     * Measured once at construction and read only when isLandscape holds, to derive max_width.
     */
    private final int conversationWidth;
    private boolean isLandscape;

    public AudioMessageContentViewHolder(IMBaseFragment detailFragment, RecyclerView.Adapter adapter, View itemView) {
        super(detailFragment, adapter, itemView);
        // Orientation is sampled once when the holder is built and is not refreshed on later
        // binds.
        isLandscape = ScreenUtil.isLandscape(detailFragment.getContext());
        conversationWidth = ScreenUtil.getLandscapeConversationWidth(detailFragment.getContext());
    }

    @Override
    public void findView(View itemView) {
        super.findView(itemView);
        iv_audio = itemView.findViewById(R.id.iv_audio);
        ivAudioAnimation = itemView.findViewById(R.id.audioImageView);
        progressDown = itemView.findViewById(R.id.progressDown);
        durationTextView = itemView.findViewById(R.id.durationTextView);
        rv_item_text_backgroud = itemView.findViewById(R.id.rv_item_text_backgroud);
        playStatusIndicator = itemView.findViewById(R.id.playStatusIndicator);
        // Only the bubble background is clickable; a tap goes to onClick.
        rv_item_text_backgroud.setOnClickListener(v -> onClick(v));

    }

    @Override
    public boolean contextMenuItemFilter(UiMessage message, String s) {
        Message currentMsg = message.message;
        if ("Report".equals(s)) {
            return currentMsg.direction == MessageDirection.Send && TextUtils.equals(currentMsg.sender, ChatManager.Instance().getUserId());
        }
        return super.contextMenuItemFilter(message, s);
    }

    @Override
    public String contextMenuItemTitle(UiMessage message, String tag) {
        if ("Report".equals(tag)) {
            return context.getResources().getString(R.string.sdk_im_message_opration_report_linkbutton);
        }
        return super.contextMenuItemTitle(message, tag);
    }

    /**
     * Width is dip plus a share of max_width proportional to duration over 60 seconds. Example:
     * dip 180 px and a portrait dimension of 720 px give max_width 540; a 20-second clip gives
     * 20*540/60 + 180 = 360 px; 0 seconds gives 180; 60 seconds gives 720.
     */
    public int getAudioMaxWidth(int duration) {
        // Recomputes only when nothing has been cached yet or when this holder's orientation
        // differs from the one cached.
        if (max_width == 0f || max_width_landscape != isLandscape) {
            max_width_landscape = isLandscape;
            if (isLandscape) {
                // Landscape caps the bubble at 45% of the conversation width. Example: 1000 px
                // wide gives 450 - dip.
                max_width = (conversationWidth * 0.45f) - dip;
            } else {
                max_width = ChatManager.getgContext().getResources().getDimension(R.dimen.message_text_max_width) - dip;
            }
        }
       // The product is computed in float and truncated to whole pixels before dip is added.
       return (int) (duration * max_width / 60f) + dip;
    }

    @Override
    public void onBind(UiMessage message) {
        super.onBind(message);
        boolean setChat = setChat(message);
        SoundMessageContent audioMessageContent = (SoundMessageContent) message.message.content;
        // Example label: a 12-second clip reads 12 followed by two apostrophes.
        durationTextView.setText(audioMessageContent.getDuration() + "''");
        ViewGroup.LayoutParams layoutParams = rv_item_text_backgroud.getLayoutParams();
        layoutParams.width = getAudioMaxWidth(audioMessageContent.getDuration());
        // Vertical padding is applied only in portrait; landscape rows keep the padding from the
        // layout.
        int dip5 = (int) (context.getResources().getDimension(R.dimen.message_audio_top_bottom_padding));
        if (!isLandscape) {
            rv_item_text_backgroud.setPadding(0, dip5, 0, dip5);
        }
        // Assigning the params back makes the new width take effect on the next layout pass.
        rv_item_text_backgroud.setLayoutParams(layoutParams);
        if (setChat) {
            durationTextView.setTextColor(context.getResources().getColor(R.color.content_text_vip));
        } else {
            durationTextView.setTextColor(context.getResources().getColor(R.color.audio_play_time_text_color));
        }
        // Only received rows touch the marker; sent rows keep whatever visibility their layout
        // sets.
        if (message.message.direction == MessageDirection.Receive) {
            if (message.message.status != MessageStatus.Played) {
                playStatusIndicator.setVisibility(View.VISIBLE);
            } else {
                playStatusIndicator.setVisibility(View.GONE);
            }
        }
        // A download hides both icons and shows the spinner. audioAnimation runs afterwards and,
        // if the message is playing, shows the GIF again anyway.
        if (message.isDownloading) {
            progressDown.setVisibility(View.VISIBLE);
            iv_audio.setVisibility(View.GONE);
            ivAudioAnimation.setVisibility(View.GONE);

        } else {
            progressDown.setVisibility(View.GONE);

        }
        audioAnimation(setChat);

        setTrans(message);

    }

    /**
     * While playing, loads one of four GIFs, chosen by direction, by Language.isArOrFa and by the
     * VIP flag. Sent messages get the left GIF in Arabic or Farsi and the right GIF otherwise, and
     * received messages the reverse. Otherwise it stops any running GIF, sets the static icon from
     * direction and VIP, and shows it unless a download is running.
     */
    private void audioAnimation(boolean isVip) {
        if (message.isPlaying) {
            iv_audio.setVisibility(View.GONE);
            ivAudioAnimation.setVisibility(View.VISIBLE);
            // Clears any earlier background; Glide sets the GIF as the image drawable, and each
            // load skips Glide's disk cache.
            ivAudioAnimation.setBackground(null);
            if (message.message.direction == MessageDirection.Send) {
                if (Language.isArOrFa()) {
                    if (isVip) {
                        Glide
                                .with(context)
                                .asGif()
                                .load(R.mipmap.audio_animation_left_vip)
                                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
                                .into(ivAudioAnimation);
                    } else {
                        String s = "fa send" + isVip;
                        Glide
                                .with(context)
                                .asGif()
                                .load(R.mipmap.audio_animation_left)
                                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
                                .into(ivAudioAnimation);
                    }
                } else {
                    if (isVip) {
                        Glide
                                .with(context)
                                .asGif()
                                .load(R.mipmap.audio_animation_right_vip)
                                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
                                .into(ivAudioAnimation);
                    } else {
                        Glide
                                .with(context)
                                .asGif()
                                .load(R.mipmap.audio_animation_right)
                                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
                                .into(ivAudioAnimation);
                    }
                }
            } else {
                if (Language.isArOrFa()) {
                    if (isVip) {
                        Glide
                                .with(context)
                                .asGif()
                                .load(R.mipmap.audio_animation_right_vip)
                                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
                                .into(ivAudioAnimation);
                    } else {
                        Glide
                                .with(context)
                                .asGif()
                                .load(R.mipmap.audio_animation_right)
                                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
                                .into(ivAudioAnimation);
                    }
                } else {
                    if (isVip) {
                        Glide
                                .with(context)
                                .asGif()
                                .load(R.mipmap.audio_animation_left_vip)
                                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
                                .into(ivAudioAnimation);
                    } else {
                        Glide
                                .with(context)
                                .asGif()
                                .load(R.mipmap.audio_animation_left)
                                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
                                .into(ivAudioAnimation);
                    }
                }

            }
            ivAudioAnimation.setVisibility(View.VISIBLE);
            String s = "isDownloading=" + message.isDownloading;

        } else {
            try {
                // The cast throws if the visible drawable is not a GifDrawable; the catch absorbs
                // that and prints the trace, so the static icon below is still set.
                if (ivAudioAnimation.getVisibility() == View.VISIBLE) {
                    GifDrawable gifDrawable = (GifDrawable) ivAudioAnimation.getDrawable();
                    if (gifDrawable != null) {
                        if (gifDrawable.isRunning()) {
                            gifDrawable.stop();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The static icon depends only on direction and VIP, never on language, unlike the GIF
            // choice above.
            if (message.message.direction == MessageDirection.Receive) {
                if (isVip) {
                    iv_audio.setBackgroundResource(R.mipmap.ic_audio_left_vip);
                } else {
                    iv_audio.setBackgroundResource(R.mipmap.ic_audio_left);
                }
            } else {
                if (isVip) {
                    iv_audio.setBackgroundResource(R.mipmap.ic_audio_right_vip);
                } else {
                    iv_audio.setBackgroundResource(R.mipmap.ic_audio_right);
                }
            }
            // The spinner for this case is shown by onBind, so both icons are hidden here.
            if (message.isDownloading) {
                ivAudioAnimation.setVisibility(View.GONE);
                iv_audio.setVisibility(View.GONE);
            } else {
                iv_audio.setVisibility(View.VISIBLE);
                ivAudioAnimation.setVisibility(View.GONE);
            }

        }
    }

    @SuppressLint("ResourceAsColor")
    private boolean setChat(UiMessage model) {
        Message message = model.message;
        if (model.message.messageExtra != null && model.message.messageExtra.switchVipChatThemeId == 1) {
            GameExtra chatExtern = model.message.messageExtra;
            if (chatExtern != null && !TextUtils.isEmpty(chatExtern.chatThemeId)) {
                String chatId = chatExtern.chatThemeId;
                String url = ResourceManager.getChat(chatId);
                // The cache is tried first; a bundled resource id is the fallback, and an id of 0
                // or less means none exists.
                NinePatchDrawable cachedBitmap = LruCacheUtil.getInstance().getNinePatchDrawable(url);
                if (cachedBitmap != null) {
                    rv_item_text_backgroud.setBackground(cachedBitmap);
                } else {
                    int identifier = ResourceManager.getChatIdentifier(chatId);
                    if (identifier > 0) {
                        rv_item_text_backgroud.setBackgroundResource(identifier);
                    } else {
                        if (message.direction == MessageDirection.Receive) {
                            rv_item_text_backgroud.setBackgroundResource(R.drawable.img_bubble_receive);
                            return false;
                        } else {
                            rv_item_text_backgroud.setBackgroundResource(R.drawable.img_bubble_send);
                            return false;
                        }
                    }
                }
                return true;
            } else {
                if (message.direction == MessageDirection.Receive) {
                    rv_item_text_backgroud.setBackgroundResource(R.drawable.img_bubble_receive);
                } else {
                    rv_item_text_backgroud.setBackgroundResource(R.drawable.img_bubble_send);
                }
            }

        } else {
            if (message.direction == MessageDirection.Receive) {
                rv_item_text_backgroud.setBackgroundResource(R.drawable.img_bubble_receive);
            } else {
                rv_item_text_backgroud.setBackgroundResource(R.drawable.img_bubble_send);
            }
        }

        return false;
    }

    /**
     * Passes the holder's current message to the view model, which owns the playback decision.
     */
    public void onClick(View view) {
        conversationViewModel.clickPlayAudio(message);
    }

    /**
     * The argument is ignored; the translation icon is hidden for every audio message.
     */
    public void setTrans(UiMessage message) {
        iv_translation.setVisibility(View.GONE);
    }

    /**
     * The empty override skips the parent's recycle handling; a GIF is stopped only when
     * audioAnimation binds a message that is not playing.
     */
    @Override
    public void onViewRecycled() {
    }
}
