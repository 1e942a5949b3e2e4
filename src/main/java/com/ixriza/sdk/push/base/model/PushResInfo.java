package com.ixriza.sdk.push.base.model;

import android.net.Uri;

import com.ixriza.sdk.component.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The "custom" field of a push: a URI whose query carries the action and its data, e.g.
 * "ixriza://push?action=GameMall&data=%7B%22id%22%3A1%7D".
 */
public class PushResInfo {

    private Map<String, String> params;

    /**
     * Returns null for empty text. The query's values are URL-decoded; a URI without a query gives
     * an empty map.
     */
    public static PushResInfo parse(String custom) {
        if (StringUtil.isEmpty(custom)) {
            return null;
        }
        Uri uri = Uri.parse(custom);
        PushResInfo info = new PushResInfo();
        info.params = new HashMap<>();
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                info.params.put(name, uri.getQueryParameter(name));
            }
        }
        return info;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
