package com.ixriza.stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Part of the chat stand-in: the resource packs the chat config names, zips built here from the
 * server's data. Avatars, avatar frames and VIP numbers are one-colour PNGs named by id; the chat
 * bubbles are source nine-patch PNGs (a 1-pixel border whose black pixels mark the stretchable
 * middle and the content area); the sticker pack holds one-colour stickers; the sensitive-word
 * pack is sensitiveword.properties, one word a line (UTF-8). Each pack's URL carries the hash of
 * its content, so a client sees a change as a new URL.
 */
final class ChatResourcePacks {
    /** Pack kind to its files (name to bytes). */
    private static final Map<String, Map<String, byte[]>> PACKS = new LinkedHashMap<>();
    /** The sticker packs the config lists (their kind is "emotion-" + name). */
    static final List<String> EMOTIONS = new ArrayList<>();

    static {
        PACKS.put("avatar", images(0xFF3F7FBF, 0xFFBF3F3F, 0xFF3FBF5F));
        PACKS.put("avatarTheme", images(0xFFD4AF37, 0xFFC0C0C0));
        PACKS.put("vip", images(0xFF7F3FBF, 0xFFBF7F3F, 0xFF3FBFBF));
        Map<String, byte[]> bubbles = new LinkedHashMap<>();
        bubbles.put("1.png", ninePatch(0xFF2E7D32));
        bubbles.put("2.png", ninePatch(0xFF1565C0));
        PACKS.put("chat", bubbles);
        EMOTIONS.add("default");
        Map<String, byte[]> stickers = new LinkedHashMap<>();
        stickers.put("smile.png", png(32, 32, solid(32, 32, 0xFFFFD54F)));
        stickers.put("wink.png", png(32, 32, solid(32, 32, 0xFFFF8A65)));
        PACKS.put("emotion-default", stickers);
        setSensitiveWords(Arrays.asList("badword", "cheat"));
    }

    private ChatResourcePacks() {
    }

    /** The sensitive words the server hands out from now on. */
    static synchronized void setSensitiveWords(List<String> words) {
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("sensitiveword.properties", String.join("\n", words).getBytes(StandardCharsets.UTF_8));
        PACKS.put("sensitiveword", files);
    }

    /** The URL of a pack on the server at host ("127.0.0.1:28180"). */
    static synchronized String url(String host, String kind) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(zip(PACKS.get(kind)));
        return "http://" + host + "/standin/chat/res/" + kind + ".zip?v=" + Long.toHexString(crc.getValue());
    }

    static void install(StandInServer server) {
        for (String kind : PACKS.keySet()) {
            server.route("/standin/chat/res/" + kind + ".zip", request -> {
                byte[] zip;
                synchronized (ChatResourcePacks.class) {
                    zip = zip(PACKS.get(kind));
                }
                return new StandInServer.Response(200, "application/zip", zip);
            });
        }
    }

    private static byte[] zip(Map<String, byte[]> files) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                ZipEntry entry = new ZipEntry(file.getKey());
                entry.setTime(0);
                out.putNextEntry(entry);
                out.write(file.getValue());
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** "1.png", "2.png", ... one 48x48 PNG of each colour. */
    private static Map<String, byte[]> images(int... colors) {
        Map<String, byte[]> files = new LinkedHashMap<>();
        for (int i = 0; i < colors.length; i++) {
            files.put((i + 1) + ".png", png(48, 48, solid(48, 48, colors[i])));
        }
        return files;
    }

    private static int[] solid(int width, int height, int color) {
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, color);
        return pixels;
    }

    /**
     * A 24x24 bubble of the colour inside a 1-pixel border: the top and left lines mark pixels
     * 8..15 as stretchable, the bottom and right lines mark 4..19 as the content area.
     */
    private static byte[] ninePatch(int color) {
        int size = 26;
        int[] pixels = new int[size * size];
        for (int y = 1; y < size - 1; y++) {
            for (int x = 1; x < size - 1; x++) {
                pixels[y * size + x] = color;
            }
        }
        for (int i = 1; i < size - 1; i++) {
            int inner = i - 1;
            if (inner >= 8 && inner < 16) {
                pixels[i] = 0xFF000000;
                pixels[i * size] = 0xFF000000;
            }
            if (inner >= 4 && inner < 20) {
                pixels[(size - 1) * size + i] = 0xFF000000;
                pixels[i * size + size - 1] = 0xFF000000;
            }
        }
        return png(size, size, pixels);
    }

    /** An 8-bit RGBA PNG of the ARGB pixels. */
    private static byte[] png(int width, int height, int[] argb) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                int p = argb[y * width + x];
                raw.write(p >> 16 & 0xff);
                raw.write(p >> 8 & 0xff);
                raw.write(p & 0xff);
                raw.write(p >>> 24);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) {
            data.write(buffer, 0, deflater.deflate(buffer));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x89);
        out.writeBytes("PNG\r\n\u001a\n".getBytes(StandardCharsets.ISO_8859_1));
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height)
                .put((byte) 8).put((byte) 6).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", data.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(typeBytes);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
