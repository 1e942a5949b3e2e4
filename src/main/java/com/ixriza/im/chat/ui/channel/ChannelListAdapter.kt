/*
 * Lists LanguageChannel entries, each row showing the channel name and a ChannelStatusView set
 * from its status. A click reports that channel to the listener. updateChannelList swaps in a new
 * list and redraws every row.
 */
package com.ixriza.im.chat.ui.channel

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixriza.chat.R
import com.ixriza.im.chat.data.LanguageChannel
import com.ixriza.im.chat.ui.widget.ChannelStatusView

internal class ChannelListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Replaced whole by updateChannelList and never modified in place.
     */
    private var channelList: List<LanguageChannel> = mutableListOf()

    private var onItemClickListener: OnChannelItemClickListener<LanguageChannel>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val rootView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_channel_list_item, parent, false)
        return ViewHolder(rootView)
    }

    override fun getItemCount(): Int {
        return channelList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = channelList[position]

        val tvChannel = holder.itemView.findViewById<TextView>(R.id.tvChannel)
        tvChannel.text = item.name

        val channelStatusView = holder.itemView.findViewById<ChannelStatusView>(R.id.cvStatus)
        // The status is passed as is; ChannelStatusView decides how to display it.
        channelStatusView.setStatus(item.status)

        holder.itemView.setOnClickListener {
            // The list is read at click time with the position captured at bind time.
            onItemClickListener?.onItemClick(channelList[position])
        }
    }

    fun setOnItemClickListener(onItemClickListener: OnChannelItemClickListener<LanguageChannel>) {
        this.onItemClickListener = onItemClickListener
    }

    fun updateChannelList(channelList: List<LanguageChannel>?) {
        // A null list becomes empty, so getItemCount returns 0 and nothing is shown.
        this.channelList = channelList ?: emptyList()
        notifyDataSetChanged()
    }

    private class ViewHolder(rootView: View): RecyclerView.ViewHolder(rootView)

}
