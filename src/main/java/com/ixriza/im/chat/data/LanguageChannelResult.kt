/*
 * Carries a channel's gid and name, plus its total and pageSize.
 */
package com.ixriza.im.chat.data

data class LanguageChannelResult(
    val gid: String,
    val name: String,
    val total: Int,
    val pageSize: Int
)
