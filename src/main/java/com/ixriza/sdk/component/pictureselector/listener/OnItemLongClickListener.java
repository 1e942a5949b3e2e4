package com.ixriza.sdk.component.pictureselector.listener;

/**
 * A long press on a picture of GridImageAdapter. The adapter keeps one but reports no long press
 * yet, so it has no method.
 */
public interface OnItemLongClickListener {
}
