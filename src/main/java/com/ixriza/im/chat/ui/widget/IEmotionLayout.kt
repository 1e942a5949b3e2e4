/*
 * Declares an emotion input panel that serves as an InputAwareLayout input view, is bound to one
 * EditText, and reports selections and bottom-area clicks through listeners.
 */
package com.ixriza.im.chat.ui.widget

import android.widget.EditText

import com.lqr.emoji.IEmotionExtClickListener
import com.lqr.emoji.IEmotionSelectedListener

interface IEmotionLayout : InputAwareLayout.InputView {
    /**
     * 设置与当前布局关联的EditText
     */
    fun attachEditText(editText: EditText)

    /**
     * 设置表情选中监听
     */
    fun setEmotionSelectedListener(listener: IEmotionSelectedListener)

    /**
     * 设置监听表情切换底部区域的点击事件
     */
    fun setEmotionExtClickListener(emotionExtClickListener: IEmotionExtClickListener)
}
