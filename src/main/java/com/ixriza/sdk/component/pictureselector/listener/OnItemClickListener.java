package com.ixriza.sdk.component.pictureselector.listener;

import android.view.View;

/**
 * A tap on a picture of GridImageAdapter, with its position (NO_POSITION while it is moving).
 */
public interface OnItemClickListener {

    void onItemClick(int position, View v);
}
