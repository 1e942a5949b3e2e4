package com.ixriza.im.chat.ui.conversation.message.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixriza.chat.R;
import com.ixriza.im.chat.annotation.MessageContextMenuItem;
import com.ixriza.im.chat.datareport.DataReportUtil;
import com.ixriza.im.chat.net.Callback;
import com.ixriza.im.chat.net.api.ReportApi;
import com.ixriza.im.chat.ui.IMBaseFragment;
import com.ixriza.im.chat.ui.conversation.message.model.UiMessage;
import com.ixriza.im.client.message.Message;
import com.ixriza.im.client.message.core.MessageDirection;
import com.ixriza.im.client.remote.ChatManager;

/**
 * A message in a bubble, sent or received, with the translation icon and the "Report" menu item.
 */
public abstract class NormalMessageContentViewHolder extends MessageContentViewHolder {
    ImageView iv_translation;
    View tv_bg_translation;

    public NormalMessageContentViewHolder(IMBaseFragment context, RecyclerView.Adapter adapter, View itemView) {
        super(context, adapter, itemView);
    }

    @Override
    public void findView(View itemView) {
        super.findView(itemView);
        iv_translation = itemView.findViewById(R.id.iv_translation);
        tv_bg_translation = itemView.findViewById(R.id.tv_bg_translation);
    }

    /**
     * Reports the message to the server; the result goes to the data report.
     */
    @MessageContextMenuItem(tag = "Report", title = "举报", confirm = true, priority = 14)
    public void report(View itemView, UiMessage message) {
        final Message msg = message.message;
        final String userId = ChatManager.Instance().getUserId();
        DataReportUtil.reportReportClick(msg.sender, userId, msg.messageUid);
        ReportApi.report(context.getContext(), msg.conversation, msg.messageUid, new Callback() {
            @Override
            public void onSuccess(Object data) {
                DataReportUtil.reportConfirmReport(msg.sender, userId, true, msg.messageUid);
            }

            @Override
            public void onFailure(String code, String errorMessage) {
                DataReportUtil.reportConfirmReport(msg.sender, userId, false, msg.messageUid);
            }

            @Override
            public void onServerFailure(String code, String errorMessage) {
                DataReportUtil.reportConfirmReport(msg.sender, userId, false, msg.messageUid);
            }
        });
    }

    /**
     * One's own messages cannot be reported.
     */
    @Override
    public boolean contextMenuItemFilter(UiMessage message, String tag) {
        if ("Report".equals(tag)) {
            Message msg = message.message;
            return msg.direction == MessageDirection.Send && TextUtils.equals(msg.sender, ChatManager.Instance().getUserId());
        }
        return super.contextMenuItemFilter(message, tag);
    }
}
