/*
 * Keeps one lazily created LiveData carrying Boolean values wrapped in Event; a post reaches it
 * only after some caller has obtained it through showGroupAliasLiveData().
 */
package com.ixriza.im.chat.ui;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ixriza.im.chat.common.AppScopeViewModel;

public class ConfigEventViewModel extends ViewModel implements AppScopeViewModel {

    private MutableLiveData<Event<Boolean>> showGroupAliasLiveData;

    /**
     * Uses setValue, so it must run on the main thread; before the getter has run, the value is
     * dropped.
     */
    public void postGroupAliasEvent(String gid, boolean isShow) {
        if (showGroupAliasLiveData != null) {
            showGroupAliasLiveData.setValue(new Event<>(isShow));
        }
    }

    public MutableLiveData<Event<Boolean>> showGroupAliasLiveData() {
        if (null == showGroupAliasLiveData) {
            showGroupAliasLiveData = new MutableLiveData<>();
        }
        return showGroupAliasLiveData;
    }
}
