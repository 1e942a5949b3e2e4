/*
 * Shows a dialog fragment that lets the user pick a chat channel, first choosing a group and then
 * a channel within it. All data comes from LanguageChannelViewModel: initViews wires both lists'
 * click handlers to the view model, observes its four LiveData streams and then asks for the
 * current channel. Group taps load the matching channel list. Taps on a channel other than the
 * current one open a confirmation dialog. Switch results come back as a channel name, which
 * setCurrentChannel writes into the title, subtitle or channel label, depending on orientation and
 * which views the layout has.
 */
package com.ixriza.im.chat.ui.channel

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixriza.chat.R
import com.ixriza.im.chat.ui.IMBaseDialogFragment
import com.ixriza.im.chat.ui.utils.ResourceUtil
import com.ixriza.im.chat.ui.utils.UIUtils
import com.ixriza.im.chat.ui.widget.WarnTipDialog
import com.ixriza.im.chat.viewmodels.LanguageChannelViewModel
import com.ixriza.sdk.component.util.StringUtil
import com.ixriza.sdk.component.util.ToastUtil

class ChannelListFragment : IMBaseDialogFragment() {

    /**
     * Created lazily with the fragment as owner, so it is first built when initViews touches it
     * and survives configuration changes for this fragment.
     */
    private val channelViewModel by lazy { ViewModelProviders.of(this).get(LanguageChannelViewModel::class.java) }
    private val channelGroupAdapter = ChannelGroupAdapter()
    private val channelListAdapter = ChannelListAdapter()

    private lateinit var rvChannelGroup: RecyclerView
    private lateinit var rvChannelList : RecyclerView
    private var tvChannel: TextView? = null
    private var tvCenterTitle: TextView? = null
    private var tvSubTitle: TextView? = null
    private var toolbar: View? = null
    private var flLoading: View? = null
    private var strTitle:String = ""

    /**
     * A positive ratio from the resource overrides both orientations; otherwise landscape uses
     * 0.64 and portrait passes -1 to the base class.
     */
    override fun widthRatio(isLandScape: Boolean): Float {
        val fWidth = ResourceUtil.getFloat("im_channel_width_ratio")
        if (fWidth > 0) {
            return fWidth
        }
        return if (isLandScape) 0.64f else -1f
    }

    override fun heightRatio(isLandScape: Boolean): Float {
        return if (isLandScape) super.heightRatio(isLandScape) else -1f
    }

    override fun dialogContentLayout(): Int {
        return R.layout.frag_channel
    }

    override fun initViews(view: View) {
        super.initViews(view)
        if (!isLandscape()) {
            hideBack()
        }
        // These views are resolved by name at runtime rather than through R.id, so each field is
        // nullable and every later use goes through a safe call.
        toolbar = view.findViewById(resources.getIdentifier("appbar","id",context?.packageName))
        tvCenterTitle = view.findViewById(resources.getIdentifier("tv_center_title","id",context?.packageName))
        tvSubTitle = view.findViewById(resources.getIdentifier("tvSubTitle", "id",context?.packageName))
        // Kept in a field because setCurrentChannel rebuilds the two-line title from this text
        // each time the channel changes.
        strTitle =  getResources().getString(R.string.sdk_im_channel_alert_title)
        tvCenterTitle?.text = strTitle
        tvChannel = view.findViewById(resources.getIdentifier("tvChannel", "id",context?.packageName))
        flLoading = view.findViewById(R.id.flLoading)

        rvChannelGroup = view.findViewById(R.id.rvChannelGroup)
        rvChannelGroup.layoutManager = LinearLayoutManager(context)
        // The group list itself never changes here; the channel list for the tapped group arrives
        // through channelListLiveData.
        channelGroupAdapter.setOnItemClickListener {
            channelViewModel.getChannelList(it)
        }
        rvChannelGroup.adapter = channelGroupAdapter

        rvChannelList = view.findViewById(R.id.rvChannelList)
        rvChannelList.layoutManager = LinearLayoutManager(context)
        channelListAdapter.setOnItemClickListener {
            // Tapping the channel that is already current does nothing; only a different channel
            // opens the confirm or cancel dialog.
            if (!channelViewModel.isCurrentChannel(it.gid)) {
                WarnTipDialog.Builder(activity).setTitle(R.string.sdk_im_commom_alert_tooltip)
                    .setMessage(
                        StringUtil.documentReplace(
                            getString(R.string.sdk_im_channel_change_hint),
                            it.name
                        )
                    )
                    .setPositiveButton(
                        getString(R.string.sdk_im_confirm_linkbutton),
                        ChannelConfirmListener(it)
                    )
                    .setNegativeButton(
                        getString(R.string.sdk_im_cancel_linkbutton),
                        ChannelCancelListener
                    )
                    .build()
                    .show()
            }
        }
        rvChannelList.adapter = channelListAdapter

        // The value may be null; the name is only applied when present, but the group adapter is
        // updated either way.
        channelViewModel.channelLiveData().observe(this, Observer {
            if (null != it) {
                setCurrentChannel(it.name)
            }
            channelGroupAdapter.updateChannelGroup(it)
        })

        channelViewModel.channelListLiveData().observe(this, Observer {
            channelListAdapter.updateChannelList(it)
        })

        channelViewModel.channelSwitchLiveData().observe(this, Observer {
            // An empty or null result means the switch failed; a non-empty value is the new
            // channel name and is shown immediately.
            if (!TextUtils.isEmpty(it)) {
                ToastUtil.showToast(
                    activity,
                    getString(R.string.sdk_im_channel_change_success),
                    Toast.LENGTH_SHORT
                )
                setCurrentChannel(it)
            } else {
                ToastUtil.showToast(
                    activity,
                    getString(R.string.sdk_im_channel_change_failure),
                    Toast.LENGTH_SHORT
                )
            }
        })

        channelViewModel.loadingLiveData().observe(this, Observer {
            if (it) {
                flLoading?.visibility = View.VISIBLE
            } else {
                flLoading?.visibility = View.GONE
            }
        })
        // Called after every observer is registered, so the first results reach the views.
        channelViewModel.getChannel()
    }

    /**
     * In landscape without a subtitle view the title becomes two lines. With a 7-character title,
     * both spans run from index 7 (the newline) to the end, so the channel name appears at 83%
     * size in grey. The padding, gravity and line settings are applied even when the subtitle view
     * exists.
     */
    private fun setCurrentChannel(name:String?) {
        if (isLandscape()) {
            // Without a subtitle view the channel name goes on a second title line, so the toolbar grows
            if (tvSubTitle == null) {
                toolbar?.layoutParams?.let {
                    it.height =
                        resources.getDimension(resources.getIdentifier("im_setting_title_height","dimen",context?.packageName)).toInt() + 2 * UIUtils.dip2Px(3)
                }
            }
            tvCenterTitle?.setPadding(0, UIUtils.dip2Px(3), 0, UIUtils.dip2Px(3))
            tvCenterTitle?.gravity = Gravity.CENTER
            tvCenterTitle?.isSingleLine = false
            tvCenterTitle?.setLineSpacing(0f, 1.3f)
            val spannable = SpannableStringBuilder(strTitle).append("\n").append(name)
            val sizeSpan = RelativeSizeSpan(0.83f)
            val colorSpan = ForegroundColorSpan(Color.parseColor("#FFC1C1C1"))
            spannable.setSpan(sizeSpan, strTitle.length , spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable.setSpan(colorSpan, strTitle.length, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            if (tvSubTitle == null) {
                tvCenterTitle?.text = spannable
            }
        }
        // These assignments run in both orientations, and each one is skipped if the layout has no
        // such view.
        tvChannel?.text = name
        tvSubTitle?.text = name
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
