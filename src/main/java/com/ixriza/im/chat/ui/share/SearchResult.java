package com.ixriza.im.chat.ui.share;

import java.util.List;

/**
 * The hits of one search.
 */
public class SearchResult<T> {

    public List<T> result;

    public SearchResult(List<T> result) {
        this.result = result;
    }
}
