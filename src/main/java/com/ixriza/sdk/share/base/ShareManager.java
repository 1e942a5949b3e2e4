/*
 * Process-wide registry of share handlers keyed by platform name. Callers register handlers with
 * addShareInterface and then share by platform name, or pass a handler directly. Each share
 * attaches the caller's callback to the handler before starting it. Activity results are broadcast
 * to every registered handler.
 */
package com.ixriza.sdk.share.base;

import android.app.Activity;
import android.content.Intent;

import com.ixriza.sdk.callback.share.ShareCallback;
import com.ixriza.sdk.callback.share.bean.ShareInfo;
import com.ixriza.sdk.component.util.AppUtil;
import com.ixriza.sdk.component.util.ToastUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ShareManager {

    /**
     * The holder class is loaded on the first getInstance call, which gives lazy, thread-safe
     * creation of the single instance.
     */
    private static class InstanceHolder {
        private static ShareManager instance = new ShareManager();
    }

    public static ShareManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * LinkedHashMap keeps registration order, so view models and result forwarding follow the
     * order handlers were added.
     */
    private LinkedHashMap<String, ShareInterface> mShareInterfaceMap;
    private List<ShareViewModel> mShareViewModels;

    private ShareManager() {

    }

    public void addShareInterface(ShareInterface service) {
        if (mShareInterfaceMap == null) {
            mShareInterfaceMap = new LinkedHashMap<>();
        }
        // A second handler for the same platform replaces the first but keeps the first one's
        // position in the iteration order.
        mShareInterfaceMap.put(service.getPlatform(), service);
    }

    private boolean isInterfacesEmpty() {
        return mShareInterfaceMap == null || mShareInterfaceMap.isEmpty();
    }

    private void initViewModels() {
        // Built once and cached. Handlers added after the first build are not reflected in the
        // list.
        if (mShareViewModels == null && !isInterfacesEmpty()) {
            mShareViewModels = new ArrayList<>();
            for (ShareInterface shareInterface : mShareInterfaceMap.values()) {
                mShareViewModels.add(shareInterface.getViewModel());
            }
        }
    }

    public void share(Activity activity, String type, ShareInfo shareInfo, ShareCallback callback) {
        if (isInterfacesEmpty()) {
            return;
        }
        ShareInterface shareInterface = mShareInterfaceMap.get(type);
        // An unknown type yields null, which the overload below rejects without notifying the
        // callback.
        share(activity, shareInterface, shareInfo, callback);
    }

    public void sharePhoto(Activity activity, String type, ShareInfo shareInfo, ShareCallback callback) {
        if (isInterfacesEmpty()) {
            return;
        }
        ShareInterface shareInterface = mShareInterfaceMap.get(type);
        if (shareInterface == null) {
            return;
        }
        shareInterface.setShareCallback(callback);
        shareInterface.sharePhoto(activity, shareInfo);
    }

    public void share(Activity activity, ShareInterface shareInterface, ShareInfo shareInfo, ShareCallback callback) {
        // A null activity, handler or info returns silently. Any callback from a previous share
        // stays attached because setShareCallback is skipped.
        if (activity == null || shareInterface == null || shareInfo == null) {
            return;
        }
        shareInterface.setShareCallback(callback);
        shareInterface.share(activity, shareInfo);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isInterfacesEmpty()) {
            return;
        }
        // Every handler receives every result, so each must ignore request codes it did not start.
        for (ShareInterface shareInterface : mShareInterfaceMap.values()) {
            shareInterface.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void paste(Activity activity, String content) {
        // The success toast is shown whatever the clipboard helper did.
        AppUtil.copiedToClipBoard(activity, content);
        ToastUtil.showToastShort(activity, R.string.sdk_post_copy_successfully_message);
    }

}
