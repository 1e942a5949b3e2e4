package com.ixriza.sdk.callback.share.bean;

/**
 * What is shared: a link with its title and text, and the picture of a picture share (a URL; when
 * empty the share module falls back to the settings picture).
 */
public class ShareInfo {
    private String url;
    private String title;
    private String content;
    private String imageUrl;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
