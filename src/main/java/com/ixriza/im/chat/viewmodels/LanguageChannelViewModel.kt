/*
 * Holds language-channel state for a screen. It fetches the current channel, pages of channels and
 * channel switches through the repository and IxriZaHttp, and publishes each outcome through
 * LiveData that callers get from the accessor methods. currentChannel is the shared state:
 * getChannel and a successful changeChannel set it, and changeChannel and isCurrentChannel compare
 * against it. A getChannel that succeeds with a positive total goes on to call getChannelList(0).
 * Both fetches raise loadingLiveData when they start and lower it through closeLoading when they
 * complete.
 */
package com.ixriza.im.chat.viewmodels

import android.os.Handler
import android.text.TextUtils
import android.widget.Toast

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.ixriza.im.chat.data.ChannelListResult
import com.ixriza.im.chat.data.LanguageChannel
import com.ixriza.im.chat.data.LanguageChannelRepository
import com.ixriza.im.chat.data.LanguageChannelResult
import com.ixriza.im.chat.net.api.result.BaseHttpResultObserver
import com.ixriza.im.chat.net.api.result.HttpResult
import com.ixriza.sdk.component.http.IxriZaHttp
import com.ixriza.sdk.component.util.ToastUtil
import com.ixriza.sdk.core.IxriZaCore

import kotlinx.coroutines.launch

class LanguageChannelViewModel : ViewModel() {
    private val repository: LanguageChannelRepository = LanguageChannelRepository()
    private val channelLiveData = MutableLiveData<LanguageChannelResult?>()
    private val channelListLiveData = MutableLiveData<List<LanguageChannel>>()
    private val channelSwitchLiveData = MutableLiveData<String?>()
    private val loadingLiveData = MutableLiveData<Boolean>()

    /**
     * Holds the group id of the active channel and stays null until getChannel or changeChannel
     * succeeds.
     */
    private var currentChannel: String? = null

    // Hides the loading state at once if the request took over 200 ms, otherwise after 200 ms
    private fun closeLoading(start: Long, handler: Handler) {
        val duration = System.currentTimeMillis() - start
        handler.postDelayed({
            loadingLiveData.value = false
        }, if (duration > 200) 0L else 200L)
    }

    fun changeChannel(name: String, gid: String) {
        // Asking for the channel that is already active sends no request and posts nothing.
        if (TextUtils.equals(gid, currentChannel)) {
            return
        }
        viewModelScope.launch {
            IxriZaHttp.execute(repository.changeChannel(gid), object: BaseHttpResultObserver<String>(true, true, String::class.java) {
                override fun onFailed(e: Throwable?) {
                    super.onFailed(e)
                    // A server error that carries a message is shown as a toast and nothing is
                    // posted. Any other failure posts null so observers can tell that the switch
                    // failed.
                    if (e is BaseHttpResultObserver.ServerError && !TextUtils.isEmpty(e.message)) {
                        ToastUtil.showToast(IxriZaCore.getGameActivity(), e.message, Toast.LENGTH_SHORT)
                    } else {
                        channelSwitchLiveData.postValue(null)
                    }
                }

                override fun onSuccess(originResult: HttpResult?, result: String?) {
                    // Because gid is recorded before the name is posted, isCurrentChannel already
                    // reports the new channel by the time observers receive the name.
                    currentChannel = gid
                    channelSwitchLiveData.postValue(name)
                }

            })
        }
    }

    fun channelListLiveData(): MutableLiveData<List<LanguageChannel>> = channelListLiveData

    fun channelLiveData(): MutableLiveData<LanguageChannelResult?> = channelLiveData

    fun channelSwitchLiveData(): MutableLiveData<String?> = channelSwitchLiveData

    fun getChannel() {
        viewModelScope.launch {
            IxriZaHttp.execute(repository.getChannel(), object: BaseHttpResultObserver<LanguageChannelResult>(LanguageChannelResult::class.java){
                override fun doOnStart() {
                    super.doOnStart()
                    // Unlike postValue, setValue must be called on the main thread, so this relies
                    // on doOnStart running there.
                    loadingLiveData.value = true
                }

                override fun doOnComplete() {
                    super.doOnComplete()
                    // Here start and handler come from the observer. closeLoading measures the
                    // time elapsed since start, so a 150 ms request stays marked as loading for
                    // another 200 ms, while a 350 ms request is cleared at once.
                    closeLoading(start, handler)
                }

                override fun onFailed(e: Throwable?) {
                    super.onFailed(e)
                    channelLiveData.postValue(null)
                }

                override fun onSuccess(originResult: HttpResult?, result: LanguageChannelResult?) {
                    // A null result posts nothing. Otherwise the first page, index 0, is fetched
                    // only when total reports that channels exist.
                    result?.let {
                        currentChannel = it.gid
                        channelLiveData.postValue(it)
                        if (it.total > 0) {
                            getChannelList(0)
                        }
                    }
                }
            })
        }
    }

    fun getChannelList(pageIndex: Int) {
        viewModelScope.launch {
            IxriZaHttp.execute(repository.getChannelList(pageIndex), object: BaseHttpResultObserver<ChannelListResult>(ChannelListResult::class.java) {
                override fun doOnStart() {
                    super.doOnStart()
                    loadingLiveData.value = true
                }

                override fun doOnComplete() {
                    super.doOnComplete()
                    closeLoading(start, handler)
                }

                override fun onFailed(e: Throwable?) {
                    super.onFailed(e)
                    // On failure this posts an empty list rather than null, so observers get a
                    // list they can show as empty.
                    channelListLiveData.postValue(listOf())
                }

                override fun onSuccess(originResult: HttpResult?, result: ChannelListResult?) {
                    result?.let {
                        channelListLiveData.postValue(it.list)
                    }
                }

            })
        }
    }

    fun isCurrentChannel(gid: String): Boolean {
        // An empty gid never counts as current, even before any channel is known.
        return !TextUtils.isEmpty(gid) && TextUtils.equals(gid, currentChannel)
    }

    fun loadingLiveData(): MutableLiveData<Boolean> = loadingLiveData

}
