package com.ixriza.im.chat.ui.channel

import android.view.View
import com.ixriza.im.chat.ui.widget.WarnTipDialog

/**
 * Cancel button of the "change channel" dialog: the dialog closes and nothing changes.
 */
object ChannelCancelListener : WarnTipDialog.OnNegativeButtonClickListener {
    override fun onClick(v: View) {
    }
}
