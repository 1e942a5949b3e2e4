/*
 * Splits a channel total into page-sized ranges and shows each range as a selectable label, with
 * at most one row selected. updateChannelGroup rebuilds the rows from a LanguageChannelResult and
 * selects the first row. A click moves the selection, redraws the old and new rows and reports the
 * clicked index to the listener. lastSelectedPosition records the current row so its flag can be
 * cleared on the next click.
 */
package com.ixriza.im.chat.ui.channel

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixriza.chat.R
import com.ixriza.im.chat.data.LanguageChannelResult
import com.ixriza.im.chat.ui.utils.ResourceUtil
import kotlin.math.ceil

internal class ChannelGroupAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var groupList = mutableListOf<Item>()

    /**
     * Always points at the row whose isSelected is true. It starts at 0 because a rebuild creates
     * the first row selected.
     */
    private var lastSelectedPosition = 0

    private var onItemClickListener: OnChannelItemClickListener<Int>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val rootView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_channel_group, parent, false)
        return ViewHolder(rootView)
    }

    override fun getItemCount(): Int {
        return groupList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = groupList[position]
        val tvChannel = holder.itemView.findViewById<TextView>(R.id.tvChannel)
        tvChannel.text = item.content
        tvChannel.isSelected = item.isSelected

        holder.itemView.isSelected = item.isSelected
        // The click handler uses the position captured at bind time. It clears the old flag before
        // setting the new one, so clicking the already selected row leaves it selected.
        holder.itemView.setOnClickListener {
            groupList[lastSelectedPosition].isSelected = false

            groupList[position].isSelected = true
            notifyItemChanged(lastSelectedPosition)
            notifyItemChanged(position)
            lastSelectedPosition = position

            onItemClickListener?.onItemClick(position)
        }
    }

    fun setOnItemClickListener(onItemClickListener: OnChannelItemClickListener<Int>) {
        this.onItemClickListener = onItemClickListener
    }

    fun updateChannelGroup(channelResult: LanguageChannelResult?) {
        groupList.clear()
        // the first group is selected again after a rebuild
        lastSelectedPosition = 0
        // A missing or non-positive pageSize falls back to 10, which also keeps the division below
        // off zero.
        var pageSize = channelResult?.pageSize ?: 0
        if (pageSize <= 0) {
            pageSize = 10
        }
        val total = channelResult?.total ?: 0
        val title = ResourceUtil.getString(R.string.sdk_im_channel_title)
        // With no channels, the list stays empty and the view is only refreshed.
        if (total <= 0) {
            notifyDataSetChanged()
            return
        }

        // For example, total 25 and pageSize 10 gives ceil(2.5) = 3 groups, and total 20 gives 2.
        // A total of 5 takes the first branch and gives 1.
        var groupNum = if (total < pageSize) 1 else ceil(total/pageSize.toDouble())
        for (i in 0 until groupNum.toInt()) {
            // Only the last group ends at total instead of at a full page. For 25/10 the labels
            // are "title 1-10", "title 11-20" and "title 21-25".
            if (i == groupNum.toInt() - 1) {
                groupList.add(Item(i == 0, "$title ${i * pageSize + 1}-${total}"))
            } else {
                groupList.add(Item(i == 0, "$title ${i * pageSize + 1}-${(i + 1) * pageSize}"))
            }
        }
        notifyDataSetChanged()
    }

    private class ViewHolder(rootView: View): RecyclerView.ViewHolder(rootView)
    /**
     * isSelected is mutable so the click handler can flip it in place without rebuilding the list.
     */
    private data class Item(var isSelected: Boolean,val content: String)
}
