/*
 * Shows a channel's load status as an icon plus a coloured label inflated from channel_status_view
 * into this LinearLayout. Callers pass one of the companion's status codes to setStatus, which
 * looks that code up in three parallel tables to pick the drawable, text and colour resources.
 */
package com.ixriza.im.chat.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.ixriza.chat.R

class ChannelStatusView : LinearLayout {

    private var tvStatus: TextView? = null
    private val ivStatus: ImageView

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)

    /**
     * Inflating attaches the layout as children of this view, so both lookups search those
     * children. The label is found by resource name at runtime and may be null, so setStatus
     * touches it only through safe calls.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int): super(context, attrs, defStyle) {
        val view = View.inflate(context, R.layout.channel_status_view, this)
        gravity = Gravity.CENTER_VERTICAL
        tvStatus = view.findViewById(resources.getIdentifier("tvStatus", "id", context.packageName))
        ivStatus = view.findViewById(R.id.ivStatus)
    }

    fun setStatus(status: Int) {
        // Only codes 0 to 2 have table entries, so any other code, such as 5, leaves the icon and
        // label unchanged; setStatus(1) shows the full drawable, text and colour.
        if (status in FLUENT..CROWDED) {
            val imageResId = statusDrawables[status]
            ivStatus.setImageResource(imageResId)
            val text = context.getString(statusStrings[status])
            tvStatus?.text = text
            tvStatus?.setTextColor(context.resources.getColor(statusColors[status]))
        }
    }

    companion object {
        val FLUENT = 0
        val FULL = 1
        val CROWDED = 2

        /**
         * All three tables hold resource ids keyed by the same three status codes.
         */
        private val statusDrawables = SparseArray<Int>(3)
        private val statusStrings = SparseArray<Int>(3)
        private val statusColors = SparseArray<Int>(3)

        init {
            statusDrawables.put(FLUENT, R.drawable.channel_status_fluent)
            statusDrawables.put(FULL, R.drawable.channel_status_full)
            statusDrawables.put(CROWDED, R.drawable.channel_status_crowded)
            
            statusStrings.put(FLUENT, R.string.sdk_im_channel_status_fluent)
            statusStrings.put(FULL, R.string.sdk_im_channel_status_full)
            statusStrings.put(CROWDED, R.string.sdk_im_channel_status_crowded)

            statusColors.put(FLUENT, R.color.channel_status_fluent)
            statusColors.put(FULL, R.color.channel_status_full)
            statusColors.put(CROWDED, R.color.channel_status_crowded)
        }
    }

}
