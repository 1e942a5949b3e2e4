package com.ixriza.picture.lib;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixriza.picture.lib.compress.ImageCompressor;
import com.ixriza.picture.lib.compress.OnCompressListener;
import com.ixriza.picture.lib.config.MediaTypeConfig;
import com.ixriza.picture.lib.entity.LocalMedia;
import com.ixriza.picture.lib.i0.e;
import com.ixriza.picture.lib.i0.n;
import com.ixriza.picture.lib.style.PictureParameterStyle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The selector screen: a grid of the device's pictures and/or videos (MediaStore, newest first)
 * in which the user chooses up to the selection's maximum, then completes or cancels. The outcome
 * goes to the selection's OnResultCallbackListener once, and the screen closes.
 */
public class PictureSelectorActivity extends Activity {

    private PictureSelectionModel model;
    private final List<LocalMedia> media = new ArrayList<>();
    private final List<LocalMedia> chosen = new ArrayList<>();
    private TextView doneView;
    private RecyclerView.Adapter<Cell> adapter;
    private boolean answered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        model = PictureSelectionModel.current;
        if (model == null) {
            finish();
            return;
        }
        setContentView(R.layout.picture_selector);
        PictureParameterStyle style = model.style;
        if (style.d != 0) {
            getWindow().setStatusBarColor(style.d);
        }
        View titleBar = findViewById(R.id.picture_title_bar);
        TextView title = findViewById(R.id.picture_title);
        TextView cancel = findViewById(R.id.picture_cancel);
        if (style.e != 0) {
            titleBar.setBackgroundColor(style.e);
        }
        if (style.g != 0) {
            title.setTextColor(style.g);
        }
        if (style.i != 0) {
            cancel.setTextColor(style.i);
        }
        if (style.n != 0) {
            findViewById(R.id.picture_bottom_bar).setBackgroundColor(style.n);
        }
        title.setText(model.chooseMode == MediaTypeConfig.ofVideo() ? R.string.picture_all_video
                : model.chooseMode == MediaTypeConfig.ofAll() ? R.string.picture_camera_roll : R.string.picture_all_image);
        cancel.setOnClickListener(v -> cancel());
        doneView = findViewById(R.id.picture_done);
        doneView.setOnClickListener(v -> complete());

        media.addAll(loadMedia());
        RecyclerView grid = findViewById(R.id.picture_grid);
        grid.setLayoutManager(new GridLayoutManager(this, Math.max(1, model.spanCount)));
        adapter = new RecyclerView.Adapter<Cell>() {
            @Override
            public Cell onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.picture_grid_item, parent, false);
                view.getLayoutParams().height = getResources().getDisplayMetrics().widthPixels / Math.max(1, model.spanCount);
                return new Cell(view);
            }

            @Override
            public void onBindViewHolder(Cell cell, int position) {
                cell.bind(media.get(position));
            }

            @Override
            public int getItemCount() {
                return media.size();
            }
        };
        grid.setAdapter(adapter);
        showChoice();
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    /** The media of the selection's kind, from the MediaStore files table. */
    private List<LocalMedia> loadMedia() {
        String image = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
        String video = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        String selection = model.chooseMode == MediaTypeConfig.ofVideo() ? video
                : model.chooseMode == MediaTypeConfig.ofAll() ? "(" + image + " OR " + video + ")" : image;
        if (!model.gif) {
            selection += " AND " + MediaStore.MediaColumns.MIME_TYPE + "!='image/gif'";
        }
        String[] columns = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.Video.VideoColumns.DURATION, MediaStore.Files.FileColumns.MEDIA_TYPE};
        List<LocalMedia> list = new ArrayList<>();
        try (Cursor cursor = getContentResolver().query(MediaStore.Files.getContentUri("external"), columns, selection, null,
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                boolean isVideo = cursor.getInt(4) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
                Uri uri = ContentUris.withAppendedId(isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
                LocalMedia item = new LocalMedia();
                item.setRealPath(cursor.getString(1));
                item.setPath(n.a() ? uri.toString() : cursor.getString(1));
                item.setMimeType(cursor.getString(2));
                item.setDuration(cursor.getLong(3));
                item.setChooseModel(isVideo ? MediaTypeConfig.ofVideo() : MediaTypeConfig.ofImage());
                list.add(item);
            }
        }
        return list;
    }

    private void toggle(LocalMedia item) {
        if (chosen.remove(item)) {
            showChoice();
            return;
        }
        if (model.selectionMode == 1) {
            chosen.clear();
        } else if (chosen.size() >= model.maxSelectNum) {
            Toast.makeText(this, getString(R.string.picture_message_max_num, model.maxSelectNum), Toast.LENGTH_SHORT).show();
            return;
        }
        chosen.add(item);
        showChoice();
    }

    private boolean canComplete() {
        return chosen.isEmpty() ? model.returnEmpty : chosen.size() >= model.minSelectNum;
    }

    private void showChoice() {
        doneView.setText(chosen.isEmpty() ? getString(R.string.picture_done)
                : getString(R.string.picture_done_num, chosen.size(), model.maxSelectNum));
        int colour = canComplete() ? model.style.o : model.style.p;
        if (colour != 0) {
            doneView.setTextColor(colour);
        }
        doneView.setEnabled(canComplete());
        adapter.notifyDataSetChanged();
    }

    private void cancel() {
        if (!answered) {
            answered = true;
            model.listener.onCancel();
        }
        finish();
    }

    /**
     * Hands the choice over: compressed first when the selection asks for it, else on Android 10
     * and later with a copy of each item in the app's cache (LocalMedia.a()).
     */
    private void complete() {
        if (answered || !canComplete()) {
            return;
        }
        answered = true;
        doneView.setEnabled(false);
        final List<LocalMedia> result = new ArrayList<>(chosen);
        if (model.compress) {
            ImageCompressor.with(this).loadMediaData(result)
                    .setIgnoreSize(model.minimumCompressSize)
                    .setQuality(model.compressQuality)
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(List<LocalMedia> list) {
                            deliver(list);
                        }

                        @Override
                        public void onError(Throwable e) {
                            deliver(result);
                        }
                    }).launch();
        } else if (n.a()) {
            new Thread(() -> {
                for (LocalMedia item : result) {
                    item.setAndroidQToPath(copyToCache(item));
                }
                runOnUiThread(() -> deliver(result));
            }).start();
        } else {
            deliver(result);
        }
    }

    private void deliver(List<LocalMedia> result) {
        model.listener.onResult(result);
        finish();
    }

    /** Copies the item through its content Uri; null when it can't be read. */
    private String copyToCache(LocalMedia item) {
        File dir = new File(getCacheDir(), "picture_selector");
        String name = new File(item.getRealPath() == null ? item.getPath() : item.getRealPath()).getName();
        File copy = new File(dir, System.currentTimeMillis() + "_" + name);
        try (InputStream in = getContentResolver().openInputStream(Uri.parse(item.getPath()))) {
            if (in == null || (!dir.isDirectory() && !dir.mkdirs())) {
                return null;
            }
            try (OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                for (int length; (length = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, length);
                }
            }
            return copy.getAbsolutePath();
        } catch (Exception ex) {
            return null;
        }
    }

    private class Cell extends RecyclerView.ViewHolder {
        private final ImageView image;
        private final TextView check;
        private final TextView duration;

        Cell(View view) {
            super(view);
            image = view.findViewById(R.id.picture_item_image);
            check = view.findViewById(R.id.picture_item_check);
            duration = view.findViewById(R.id.picture_item_duration);
            if (model.style.H != 0) {
                check.setBackgroundResource(model.style.H);
            }
        }

        void bind(final LocalMedia item) {
            if (model.imageEngine != null) {
                model.imageEngine.loadGridImage(itemView.getContext(), item.getPath(), image);
            }
            boolean video = MediaTypeConfig.isHasVideo(item.getMimeType());
            duration.setVisibility(video ? View.VISIBLE : View.GONE);
            duration.setText(e.b(item.e()));
            int place = chosen.indexOf(item);
            check.setSelected(place >= 0);
            check.setText(place >= 0 && model.style.c ? String.valueOf(place + 1) : "");
            boolean masked = model.maxSelectEnabledMask && place < 0 && chosen.size() >= model.maxSelectNum;
            itemView.setAlpha(masked ? 0.5f : 1f);
            itemView.setOnClickListener(v -> toggle(item));
        }
    }
}
