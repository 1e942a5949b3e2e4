/*
 * Gson model that holds the server list as one raw string field named serverList. parse maps a
 * JSON object onto it, and the string is not split or parsed further here.
 */
package com.ixriza.im.chat.net.api.result;

import com.google.gson.annotations.SerializedName;
import com.ixriza.sdk.core.util.GsonUtil;

public class ServerListResult {
    @SerializedName("serverList")
    private String serverList;

    public static ServerListResult parse(String json) {
        return GsonUtil.fromJsonStr(json, ServerListResult.class);
    }

    public String getServerList() {
        return serverList;
    }

    public void setServerList(String serverList) {
        this.serverList = serverList;
    }
}
