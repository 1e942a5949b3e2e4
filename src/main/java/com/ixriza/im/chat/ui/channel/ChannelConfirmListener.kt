package com.ixriza.im.chat.ui.channel

import android.content.Context
import android.content.ContextWrapper
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.ixriza.im.chat.data.LanguageChannel
import com.ixriza.im.chat.ui.widget.WarnTipDialog
import com.ixriza.im.chat.viewmodels.LanguageChannelViewModel

/**
 * Confirm button of the "change channel" dialog: asks the open channel page's view model to move
 * the user to the channel.
 */
class ChannelConfirmListener(private val channel: LanguageChannel) : WarnTipDialog.OnPositiveButtonClickListener {

    override fun onClick(v: View) {
        val activity = activityOf(v.context) ?: return
        val fragment = activity.supportFragmentManager.findFragmentByTag(ChannelListFragment::class.java.name) ?: return
        // the same store the page's view model lives in, so this is the page's own instance
        ViewModelProviders.of(fragment).get(LanguageChannelViewModel::class.java)
            .changeChannel(channel.name, channel.gid)
    }

    /** The activity the dialog was built on, under the dialog's theme wrapper. */
    private fun activityOf(context: Context): FragmentActivity? {
        var c: Context? = context
        while (c is ContextWrapper) {
            if (c is FragmentActivity) {
                return c
            }
            c = c.baseContext
        }
        return null
    }
}
