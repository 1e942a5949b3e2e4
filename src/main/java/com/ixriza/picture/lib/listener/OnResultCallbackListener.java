package com.ixriza.picture.lib.listener;

import com.ixriza.picture.lib.entity.LocalMedia;

import java.util.List;

/**
 * The selector's outcome: the chosen media, in the order chosen, or a cancel.
 */
public interface OnResultCallbackListener {

    void onResult(List<LocalMedia> result);

    void onCancel();
}
