package com.ixriza.im.chat.ui.conversation.message.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixriza.chat.R;
import com.ixriza.im.chat.annotation.MessageContentType;
import com.ixriza.im.chat.ui.IMBaseFragment;
import com.ixriza.im.chat.ui.conversation.message.model.UiMessage;
import com.ixriza.im.chat.ui.utils.UIUtils;
import com.ixriza.im.client.message.StickerMessageContent;

/**
 * A sticker image, at most 150dp a side, from its local file or else its remote URL.
 */
@MessageContentType(StickerMessageContent.class)
public class StickerMessageContentViewHolder extends NormalMessageContentViewHolder {
    ImageView imageView;

    public StickerMessageContentViewHolder(IMBaseFragment context, RecyclerView.Adapter adapter, View itemView) {
        super(context, adapter, itemView);
    }

    @Override
    public void findView(View itemView) {
        super.findView(itemView);
        imageView = itemView.findViewById(R.id.imageView);
    }

    @Override
    public void onBind(UiMessage message) {
        StickerMessageContent stickerContent = (StickerMessageContent) message.message.content;
        imageView.getLayoutParams().width = UIUtils.dip2Px(stickerContent.width > 150 ? 150 : stickerContent.width);
        imageView.getLayoutParams().height = UIUtils.dip2Px(stickerContent.height > 150 ? 150 : stickerContent.height);
        String source = !TextUtils.isEmpty(stickerContent.localPath) ? stickerContent.localPath : stickerContent.remoteUrl;
        Glide.with(context).load(source).into(imageView);
    }
}
