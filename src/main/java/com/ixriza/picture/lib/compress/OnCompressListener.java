package com.ixriza.picture.lib.compress;

import com.ixriza.picture.lib.entity.LocalMedia;

import java.util.List;

/**
 * Told on the main thread about a compression that ImageCompressor.launch() runs.
 */
public interface OnCompressListener {

    void onStart();

    /** The same media, each with its compressPath set. */
    void onSuccess(List<LocalMedia> list);

    void onError(Throwable e);
}
