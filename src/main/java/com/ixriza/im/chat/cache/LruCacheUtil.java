package com.ixriza.im.chat.cache;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.LruCache;

import com.ixriza.im.client.remote.ChatManager;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The chat bubbles of the downloaded "chat" resource pack as nine-patches, kept in memory by file
 * path (an eighth of the heap, counted in bitmap bytes).
 * <p>
 * A file is a source nine-patch PNG with the 1-pixel black border: the top and left lines mark the
 * stretchable parts, the bottom and right lines the content padding (the stretchable parts when
 * absent).
 */
public class LruCacheUtil {

    private static final int BLACK = 0xFF000000;
    private static final int NO_COLOR = 0x00000001;

    private final LruCache<String, Patch> mCache = new LruCache<String, Patch>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Patch value) {
            return value.bitmap.getByteCount();
        }
    };

    private static final class SingletonHolder {
        private static final LruCacheUtil INSTANCE = new LruCacheUtil();
    }

    public static LruCacheUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private LruCacheUtil() {
    }

    /**
     * A new drawable of the nine-patch in the file at path (each view needs its own bounds), or
     * null when the file is missing or is no nine-patch.
     */
    public NinePatchDrawable getNinePatchDrawable(String path) {
        Patch patch = mCache.get(path);
        if (patch == null) {
            patch = load(path);
            if (patch == null) {
                return null;
            }
            mCache.put(path, patch);
        }
        Resources res = ChatManager.getgContext().getResources();
        return new NinePatchDrawable(res, patch.bitmap, patch.chunk, new Rect(patch.padding), path);
    }

    private static Patch load(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        return fromBorder(bitmap);
    }

    /**
     * Reads the black border of a source nine-patch and returns the inner image with its chunk;
     * null when the top or left line marks nothing.
     */
    private static Patch fromBorder(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        if (width < 3 || height < 3) {
            return null;
        }
        int[] top = new int[width - 2];
        int[] bottom = new int[width - 2];
        int[] left = new int[height - 2];
        int[] right = new int[height - 2];
        source.getPixels(top, 0, width - 2, 1, 0, width - 2, 1);
        source.getPixels(bottom, 0, width - 2, 1, height - 1, width - 2, 1);
        source.getPixels(left, 0, 1, 0, 1, 1, height - 2);
        source.getPixels(right, 0, 1, width - 1, 1, 1, height - 2);
        int[] xDivs = marks(top);
        int[] yDivs = marks(left);
        if (xDivs.length == 0 || yDivs.length == 0) {
            return null;
        }
        int[] xPadding = marks(bottom);
        int[] yPadding = marks(right);
        Rect padding = new Rect();
        int innerWidth = width - 2;
        int innerHeight = height - 2;
        if (xPadding.length == 0) {
            xPadding = xDivs;
        }
        if (yPadding.length == 0) {
            yPadding = yDivs;
        }
        padding.left = xPadding[0];
        padding.right = innerWidth - xPadding[xPadding.length - 1];
        padding.top = yPadding[0];
        padding.bottom = innerHeight - yPadding[yPadding.length - 1];

        Bitmap inner = Bitmap.createBitmap(source, 1, 1, innerWidth, innerHeight);
        int numColors = (xDivs.length + 1) * (yDivs.length + 1);
        int header = 32;
        ByteBuffer chunk = ByteBuffer.allocate(header + 4 * (xDivs.length + yDivs.length + numColors))
                .order(ByteOrder.nativeOrder());
        chunk.put((byte) 1);
        chunk.put((byte) xDivs.length);
        chunk.put((byte) yDivs.length);
        chunk.put((byte) numColors);
        chunk.putInt(header);
        chunk.putInt(header + 4 * xDivs.length);
        chunk.putInt(padding.left);
        chunk.putInt(padding.right);
        chunk.putInt(padding.top);
        chunk.putInt(padding.bottom);
        chunk.putInt(header + 4 * (xDivs.length + yDivs.length));
        for (int x : xDivs) {
            chunk.putInt(x);
        }
        for (int y : yDivs) {
            chunk.putInt(y);
        }
        for (int i = 0; i < numColors; i++) {
            chunk.putInt(NO_COLOR);
        }
        return new Patch(inner, chunk.array(), padding);
    }

    /**
     * Start and end (exclusive) of each run of black pixels in line.
     */
    private static int[] marks(int[] line) {
        int[] divs = new int[line.length + 1];
        int count = 0;
        boolean inside = false;
        for (int i = 0; i < line.length; i++) {
            boolean black = line[i] == BLACK;
            if (black != inside) {
                divs[count++] = i;
                inside = black;
            }
        }
        if (inside) {
            divs[count++] = line.length;
        }
        int[] result = new int[count];
        System.arraycopy(divs, 0, result, 0, count);
        return result;
    }

    private static final class Patch {
        final Bitmap bitmap;
        final byte[] chunk;
        final Rect padding;

        Patch(Bitmap bitmap, byte[] chunk, Rect padding) {
            this.bitmap = bitmap;
            this.chunk = chunk;
            this.padding = padding;
        }
    }
}
