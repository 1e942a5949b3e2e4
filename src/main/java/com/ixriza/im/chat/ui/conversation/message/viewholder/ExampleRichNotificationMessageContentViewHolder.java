/*
 * Shows a sticker message as an image whose sides are each capped at 150 dp. It loads with Glide
 * from the local file when one is present, and otherwise from the remote URL with a spinning
 * placeholder. The path field remembers the last local file loaded, so binding the same file again
 * skips the load. The context menu declares only a forward item, which has an empty handler; the
 * filter returns false for every tag and confirm titles are empty.
 */
package com.ixriza.im.chat.ui.conversation.message.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixriza.chat.R;
import com.ixriza.im.chat.annotation.EnableContextMenu;
import com.ixriza.im.chat.annotation.MessageContentType;
import com.ixriza.im.chat.annotation.MessageContextMenuItem;
import com.ixriza.im.chat.ui.IMBaseFragment;
import com.ixriza.im.chat.ui.conversation.message.model.UiMessage;
import com.ixriza.im.chat.ui.utils.UIUtils;
import com.ixriza.im.client.message.StickerMessageContent;

/**
 * 这是自定义消息展示的例子
 */
@EnableContextMenu
@MessageContentType(StickerMessageContent.class)
public class ExampleRichNotificationMessageContentViewHolder extends NotificationMessageContentViewHolder {
    ImageView imageView;
    /**
     * Local file last loaded into imageView; reset to null after a remote load so that the next
     * local bind always loads.
     */
    private String path;

    public ExampleRichNotificationMessageContentViewHolder(IMBaseFragment detailFragment, RecyclerView.Adapter adapter, View itemView) {
        super(detailFragment, adapter, itemView);
    }

    @Override
    public void findView(View itemView) {
        super.findView(itemView);
        imageView = itemView.findViewById(R.id.imageView);
    }

    @Override
    public String contextMenuItemTitle(UiMessage message, String tag) {
        if ("forward".equals(tag)) {
            return context.getResources().getString(R.string.sdk_im_mesage_opeation_forward_linkbutton);
        } else {
            return "";
        }
    }

    @MessageContextMenuItem(tag = "forward", title = "转发", priority = 11)
    public void forwardMessage(View itemView, UiMessage message) {

    }

    @Override
    public String contextMenuItemConfirmTitle(UiMessage message, String tag) {
        return "";
    }

    @Override
    public boolean contextMenuItemFilter(UiMessage message, String tag) {
        // Returns false for every tag and message without inspecting them.
        return false;
    }



    @Override
    public void onBind(UiMessage message, int position) {
        StickerMessageContent stickerContent = (StickerMessageContent) message.message.content;
        // Each side is clamped before dp conversion. Example: width 300 becomes 150 dp, while
        // height 80 stays 80 dp.
        imageView.getLayoutParams().width = UIUtils.dip2Px(stickerContent.width > 150 ? 150 : stickerContent.width);
        imageView.getLayoutParams().height = UIUtils.dip2Px(stickerContent.height > 150 ? 150 : stickerContent.height);

        if (!TextUtils.isEmpty(stickerContent.localPath)) {
            // A local path equal to the last one loaded leaves the current image in place and
            // starts no new Glide request.
            if (stickerContent.localPath.equals(path)) {

            } else {
                Glide.with(context)
                        .load(stickerContent.localPath)
                        .into(imageView);
                path = stickerContent.localPath;
            }
        } else {
            // With no local file the remote URL is loaded. A started CircularProgressDrawable is
            // passed in the request options, and path is cleared.
            CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable(context.getContext());
            circularProgressDrawable.setStyle(CircularProgressDrawable.DEFAULT);
            circularProgressDrawable.start();
            Glide
                    .with(context)
                    .load(stickerContent.remoteUrl)
                    .apply(new RequestOptions().placeholder(circularProgressDrawable))
                    .into(imageView);
            path = null;
        }


    }
}
