package com.ixriza.sdk.social.web.model;

import com.ixriza.sdk.callback.share.bean.ShareInfo;

/**
 * Params of share: the link, the platform (SocialJsInterface's type numbers), its title and text
 * and the picture to share.
 */
public class ShareWrapper {
    private String url;
    private int type;
    private String title;
    private String content;
    private String imageUrl;

    public String getUrl() {
        return url;
    }

    public int getType() {
        return type;
    }

    public ShareInfo toShareInfo() {
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setUrl(url);
        shareInfo.setTitle(title);
        shareInfo.setContent(content);
        shareInfo.setImageUrl(imageUrl);
        return shareInfo;
    }
}
