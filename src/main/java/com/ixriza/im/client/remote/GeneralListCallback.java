package com.ixriza.im.client.remote;

import java.util.List;

public interface GeneralListCallback {
    void onSuccess(List<String> list);

    void onFail(int errorCode);
}
