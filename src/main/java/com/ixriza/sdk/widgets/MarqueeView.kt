/*
 * Scrolls queued Spanned messages one at a time across a HorizontalScrollView at a fixed pixel
 * speed, each from just past the right edge to fully off the left edge. addContentList fills a
 * first-in-first-out queue, and start or startIfNotRunning call run. run takes the head message,
 * measures its width and drives a ValueAnimator whose updates set the child TextView's
 * translationX. Each natural end calls run again after displayInterval, so messages chain until
 * the queue empties. Then the text is hidden and the listener's onComplete fires after
 * dismissInterval, and the isCanceled flag separates start's own cancel from other endings.
 */
package com.ixriza.sdk.widgets

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.text.DynamicLayout
import android.text.Layout
import android.text.Spanned
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.TextView

class MarqueeView  @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null
                                             , defStyle: Int = 0) : HorizontalScrollView(context, attrs,
        defStyle)  {
    /**
     * The single child holding the current message; it stays invisible (alpha 0) until a message
     * starts.
     */
    private val marqueeTextView = TextView(context)
    var speed = 30f //px per second
    var displayInterval = 1000L
    var dismissInterval = 2000L
    /**
     * Extra copies per message added by addContentList.
     */
    var repeatCount = 0
    private var contentList = mutableListOf<Spanned>()
    var marqueeEventListener: MarqueeEventListener? = null

    private var animator = ValueAnimator()
    /**
     * Set by start just before its cancel so the end listener skips its own run call; that
     * listener resets it.
     */
    private var isCanceled = false

    init {
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                // Called on both natural finish and cancel; queues the next message after
                // displayInterval, except after the cancel in start, which runs one itself.
                if (isCanceled) {
                    isCanceled = false
                    return
                }
                run(true)
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationStart(animation: Animator) {}

        })
        animator.addUpdateListener {
            val curValue = it.animatedValue as Int
            // The value runs from 0 to view width plus text width, so translationX moves from the
            // view width to minus the text width; e.g. width 600 and text 300 go from 600 down to
            // -300.
            marqueeTextView.translationX = (measuredWidth - curValue).toFloat()
        }

        val ta = context.obtainStyledAttributes(attrs, R.styleable.MarqueeView)
        val textSize = ta.getDimension(R.styleable.MarqueeView_textSize, 0f)
        if (textSize > 0) {
            // getDimension yields pixels but the textSize property takes scaled units, so the
            // value is divided by density; without the attribute the default size stays.
            marqueeTextView.textSize = textSize / resources.displayMetrics.density
        }

        // Text is white unless the textColor attribute is given.
        marqueeTextView.setTextColor(ta.getColor(R.styleable.MarqueeView_textColor, 0xFFFFFFFF.toInt()))

        ta.recycle()
        addView(marqueeTextView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        marqueeTextView.isSingleLine = true
        marqueeTextView.maxLines = 1
        marqueeTextView.alpha = 0f
    }

    private fun run(needDelay: Boolean) {
        // Posted so that measured widths are available and so that a call made from inside an
        // animator callback runs after that callback returns.
        post {
            if (contentList.isEmpty()) {
                // nothing left to show: hide the text and report completion after the dismiss delay
                postDelayed({
                    marqueeTextView.alpha = 0f
                    marqueeEventListener?.onComplete()
                }, dismissInterval)
            } else {
                var str: Spanned
                synchronized(contentList) {
                    str = contentList.removeAt(0)
                }
                // Laid out at the TextView's current width; summing every line width gives the
                // full text length even if the layout wraps.
                val layout = DynamicLayout(
                        str,
                        marqueeTextView.paint,
                        marqueeTextView.measuredWidth,
                        Layout.Alignment.ALIGN_NORMAL,
                        1f, 0f, true)
                var textWidth = 0
                for (i in 0 until layout.lineCount) {
                    textWidth += layout.getLineWidth(i).toInt()
                }

                val totalDistance = measuredWidth + textWidth
                marqueeTextView.text = str
                marqueeTextView.translationX = measuredWidth.toFloat()
                animator.setIntValues(0, totalDistance)
                // Uses integer arithmetic, e.g. 900 px at 30 px/s gives 900 / 30 * 1000 = 30000
                // ms.
                val duration = totalDistance.toLong() / speed.toLong() * 1000
                animator.duration = duration
                animator.interpolator = LinearInterpolator()
                // Messages chained from the end listener wait displayInterval before scrolling,
                // while a direct start scrolls at once.
                if (needDelay) {
                    animator.startDelay = displayInterval
                } else {
                    animator.startDelay = 0
                }
                marqueeTextView.alpha = 1f
                animator.start()
            }
        }
    }

    fun addContentList(contentList: List<Spanned>) {
        synchronized(this.contentList) {
            // Each message is added repeatCount + 1 times in a row, e.g. repeatCount 1 and [a, b]
            // queue a, a, b, b.
            for (i in contentList.indices) for (j in 0..repeatCount) {
                this.contentList.add(contentList[i])
            }
        }
    }

    fun clearContentList() {
        contentList.clear()
    }

    fun isRunning(): Boolean {
        // ValueAnimator reports false during its startDelay, so this is false in the
        // displayInterval gap between messages.
        return animator.isRunning()
    }

    fun start() {
        if (animator.isRunning) {
            isCanceled = true
            animator.cancel()
        }
        run(false)
    }

    fun startIfNotRunning() {
        if (!animator.isRunning) {
            run(false)
        }
    }

    fun stop() {
        // Cancels without setting isCanceled, so the end listener still runs and posts the next
        // pass.
        animator.cancel()
    }

    interface MarqueeEventListener {
        fun onComplete()
    }
}
