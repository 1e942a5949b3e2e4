package com.ixriza.picture.lib.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixriza.picture.lib.config.MediaTypeConfig;
import com.ixriza.picture.lib.entity.LocalMedia;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Compresses pictures for upload: each is scaled down by powers of two until its long side is
 * under 2560 pixels and written as JPEG into the app's cache (picture_compress/). Pictures up to
 * the ignore size, GIFs and anything that is no picture are left as they are.
 */
public final class ImageCompressor {

    private static final int MAX_LONG_SIDE = 2560;

    private ImageCompressor() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private final List<LocalMedia> media = new ArrayList<>();
        private int ignoreSize = 100;
        private boolean keepOriginalName;
        private int quality = 80;
        private String newName;
        private boolean syncStream;
        private String passThroughParam;
        private OnCompressListener listener;

        Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder loadMediaData(List<LocalMedia> list) {
            media.addAll(list);
            return this;
        }

        /** In KB: pictures up to this size are left as they are. */
        public Builder setIgnoreSize(int size) {
            ignoreSize = size;
            return this;
        }

        /** Whether a compressed picture keeps its source's file name. */
        public Builder setKeepOriginalName(boolean keep) {
            keepOriginalName = keep;
            return this;
        }

        /** JPEG quality, 0..100. */
        public Builder setQuality(int quality) {
            this.quality = quality;
            return this;
        }

        /** The compressed file's name (a number is added after the first); empty: a new name. */
        public Builder setNewName(String name) {
            newName = name;
            return this;
        }

        /** Whether launch() compresses on the calling thread instead of a thread of its own. */
        public Builder setSyncStream(boolean sync) {
            syncStream = sync;
            return this;
        }

        /** A text added to the end of each compressed file's name. */
        public Builder setPassThroughParam(String param) {
            passThroughParam = param;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Compresses every item, setting its compressPath, and tells the listener on the main
         * thread: onStart, then onSuccess with the items or onError.
         */
        public void launch() {
            final Handler main = new Handler(Looper.getMainLooper());
            if (listener != null) {
                main.post(listener::onStart);
            }
            Runnable work = () -> {
                try {
                    get();
                    if (listener != null) {
                        main.post(() -> listener.onSuccess(media));
                    }
                } catch (Throwable throwable) {
                    if (listener != null) {
                        main.post(() -> listener.onError(throwable));
                    }
                }
            };
            if (syncStream) {
                work.run();
            } else {
                new Thread(work, "ImageCompressor").start();
            }
        }

        /**
         * Compresses every item (its crop, when it was cropped) on the calling thread; the files to
         * upload, in order (the compressed copy, or the source left as it is).
         */
        public List<File> get() throws IOException {
            List<File> files = new ArrayList<>();
            for (int i = 0; i < media.size(); i++) {
                files.add(compress(media.get(i), i));
            }
            return files;
        }

        private File compress(LocalMedia item, int index) throws IOException {
            String path = item.isCut() ? item.getCutPath() : item.getPath();
            String filePath = item.isCut() || TextUtils.isEmpty(item.getRealPath()) ? path : item.getRealPath();
            if (MediaTypeConfig.isHasVideo(item.getMimeType())) {
                return leave(item, filePath);
            }
            byte[] source = read(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(source, 0, source.length, options);
            if (source.length <= ignoreSize * 1024L || options.outWidth <= 0 || options.outHeight <= 0
                    || "image/gif".equals(options.outMimeType)) {
                return leave(item, filePath);
            }
            int sampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / sampleSize >= MAX_LONG_SIDE) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            Bitmap bitmap = BitmapFactory.decodeByteArray(source, 0, source.length, options);
            if (bitmap == null) {
                throw new IOException("can't decode " + path);
            }
            File dir = new File(context.getCacheDir(), "picture_compress");
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("can't create " + dir);
            }
            File target = new File(dir, name(filePath, index));
            try (OutputStream out = new FileOutputStream(target)) {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
                    throw new IOException("can't compress " + path);
                }
            } finally {
                bitmap.recycle();
            }
            item.setCompressed(true);
            item.setCompressPath(target.getAbsolutePath());
            return target;
        }

        private static File leave(LocalMedia item, String filePath) {
            item.setCompressed(false);
            item.setCompressPath(filePath);
            return new File(filePath);
        }

        private String name(String filePath, int index) {
            String name;
            if (keepOriginalName) {
                name = new File(filePath).getName();
                int dot = name.lastIndexOf('.');
                name = dot > 0 ? name.substring(0, dot) : name;
            } else if (!TextUtils.isEmpty(newName)) {
                name = index == 0 ? newName : newName + "_" + index;
            } else {
                name = System.currentTimeMillis() + "_" + index;
            }
            return name + (passThroughParam == null ? "" : passThroughParam) + ".jpg";
        }

        private byte[] read(String path) throws IOException {
            try (InputStream in = path.startsWith("content://")
                    ? context.getContentResolver().openInputStream(Uri.parse(path)) : new FileInputStream(path)) {
                if (in == null) {
                    throw new FileNotFoundException(path);
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        }
    }
}
