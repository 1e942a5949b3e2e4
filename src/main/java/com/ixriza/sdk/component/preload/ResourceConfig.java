/*
 * Holds a parsed manifest: one global URL list, URL lists per language and URL lists per game id,
 * filled by Gson from JSON. getSubResourceUrls flattens the global list, every language list and
 * the single game list for one id into the list that CacheManager and SonicSession use for
 * downloads and pruning.
 */
package com.ixriza.sdk.component.preload;

import android.text.TextUtils;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class ResourceConfig {

    private String[] global;
    private LinkedTreeMap<String, String[]> lang;
    private LinkedTreeMap<String, String[]> game;

    /**
     * Appends every URL of every array, in iteration order.
     */
    private void traversal(List<String> urls, Collection<String[]> resources) {
        for (String[] item : resources) {
            urls.addAll(Arrays.asList(item));
        }
    }

    public LinkedTreeMap<String, String[]> getGame() {
        return game;
    }

    public String[] getGlobal() {
        return global;
    }

    public LinkedTreeMap<String, String[]> getLang() {
        return lang;
    }

    /**
     * Adds the global count, the number of language keys and the game list length; the sum is used
     * as a capacity. Example: 2 global URLs, 3 language keys and 4 game URLs give 9.
     */
    public int getSubResourceSize(String gameId) {
        int globalSize = (global == null) ? 0 : global.length;
        int langSize = (lang == null) ? 0 : lang.size();
        int gameSize = 0;
        if (!TextUtils.isEmpty(gameId) && game != null && game.get(gameId) != null) {
            gameSize = game.get(gameId).length;
        }
        return globalSize + langSize + gameSize;
    }

    /**
     * Builds a new list on each call, so callers may change it; a null or empty gameId adds no
     * game URLs.
     */
    public List<String> getSubResourceUrls(String gameId) {
        List<String> subUrls = new ArrayList<String>(getSubResourceSize(gameId));
        if (global != null) {
            subUrls.addAll(Arrays.asList(global));
        }
        if (lang != null) {
            traversal(subUrls, lang.values());
        }
        if (game != null && !TextUtils.isEmpty(gameId)) {
            String[] gameResource = game.get(gameId);
            if (gameResource != null) {
                subUrls.addAll(Arrays.asList(gameResource));
            }
        }
        return subUrls;
    }

    public void setGame(LinkedTreeMap<String, String[]> game) {
        this.game = game;
    }

    public void setGlobal(String[] global) {
        this.global = global;
    }

    public void setLang(LinkedTreeMap<String, String[]> lang) {
        this.lang = lang;
    }
}
