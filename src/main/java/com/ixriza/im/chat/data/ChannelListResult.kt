/*
 * Holds a page of language channels, where the list may be null.
 */
package com.ixriza.im.chat.data

data class ChannelListResult(
    val list: List<LanguageChannel>?
)
