/*
 * Describes one language channel by its gid, name and integer status.
 */
package com.ixriza.im.chat.data

data class LanguageChannel (
    val gid: String,
    val name: String,
    val status: Int
)
