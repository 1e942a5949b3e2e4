package com.lqr.emoji;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the LQREmotionKit emoji library (not served here): the sticker packs the kit
 * knows. A pack downloaded and unzipped into a folder is added as a category named after the
 * folder, holding the folder's image files.
 */
public class StickerManager {

    private static final StickerManager INSTANCE = new StickerManager();

    private final Map<String, List<String>> categories = new LinkedHashMap<>();

    public static StickerManager getInstance() {
        return INSTANCE;
    }

    private StickerManager() {
    }

    public synchronized void onNewEmotionDownloaded(String path) {
        File dir = new File(path);
        List<String> stickers = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName().toLowerCase();
                if (file.isFile() && (name.endsWith(".png") || name.endsWith(".gif") || name.endsWith(".jpg"))) {
                    stickers.add(file.getAbsolutePath());
                }
            }
        }
        categories.put(dir.getName(), stickers);
    }
}
