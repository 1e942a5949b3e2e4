package com.ixriza.im.chat.ui.channel

/**
 * Told which item of a channel list was tapped: a page index or a channel.
 */
fun interface OnChannelItemClickListener<T> {
    fun onItemClick(t: T)
}
