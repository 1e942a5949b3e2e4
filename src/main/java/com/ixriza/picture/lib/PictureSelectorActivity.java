package com.ixriza.picture.lib;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixriza.picture.lib.compress.ImageCompressor;
import com.ixriza.picture.lib.compress.OnCompressListener;
import com.ixriza.picture.lib.config.MediaTypeConfig;
import com.ixriza.picture.lib.entity.LocalMedia;
import com.ixriza.picture.lib.style.PictureParameterStyle;
import com.ixriza.picture.lib.util.DateUtils;
import com.ixriza.picture.lib.util.SdkVersionUtils;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The selector screen: a grid of the device's pictures and/or videos (MediaStore, newest first)
 * in which the user chooses up to the selection's maximum, then completes or cancels. The outcome
 * goes to the selection's OnResultCallbackListener once, and the screen closes. As the selection
 * asks: a first cell takes a picture with the camera app, a tapped picture or video opens its
 * preview page, and each chosen picture is cropped on uCrop's crop screen before it is handed over.
 */
public class PictureSelectorActivity extends Activity {

    private static final int REQUEST_CAMERA = 1;

    private PictureSelectionModel model;
    private final List<LocalMedia> media = new ArrayList<>();
    private final List<LocalMedia> chosen = new ArrayList<>();
    private TextView doneView;
    private RecyclerView.Adapter<Cell> adapter;
    private boolean answered;
    private File photo;
    private Uri photoUri;
    private List<LocalMedia> cropping;
    private int cropIndex;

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
        if (style.pictureStatusBarColor != 0) {
            getWindow().setStatusBarColor(style.pictureStatusBarColor);
        }
        View titleBar = findViewById(R.id.picture_title_bar);
        TextView title = findViewById(R.id.picture_title);
        TextView cancel = findViewById(R.id.picture_cancel);
        if (style.pictureTitleBarBackgroundColor != 0) {
            titleBar.setBackgroundColor(style.pictureTitleBarBackgroundColor);
        }
        if (style.pictureTitleTextColor != 0) {
            title.setTextColor(style.pictureTitleTextColor);
        }
        if (style.pictureCancelTextColor != 0) {
            cancel.setTextColor(style.pictureCancelTextColor);
        }
        if (style.pictureBottomBgColor != 0) {
            findViewById(R.id.picture_bottom_bar).setBackgroundColor(style.pictureBottomBgColor);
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
                if (position < cameraCells()) {
                    cell.bindCamera();
                } else {
                    cell.bind(media.get(position - cameraCells()));
                }
            }

            @Override
            public int getItemCount() {
                return cameraCells() + media.size();
            }
        };
        grid.setAdapter(adapter);
        showChoice();
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    /** The camera cell: one, unless the selection has none or lists videos only. */
    private int cameraCells() {
        return model.camera && model.chooseMode != MediaTypeConfig.ofVideo() ? 1 : 0;
    }

    /** The camera app takes a picture into a file of the app's, once the camera is allowed; with no camera app, none is taken. */
    private void takePicture() {
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (capture.resolveActivity(getPackageManager()) == null) {
            return;
        }
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            return;
        }
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        photo = new File(dir, System.currentTimeMillis() + ".jpg");
        photoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photo);
        startActivityForResult(capture.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), REQUEST_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CAMERA && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePicture();
        }
    }

    /**
     * The camera's picture joins the grid first, chosen; a crop's result is kept by its picture
     * (a crop the user backed out of leaves the picture as it is), and the next one is cropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            LocalMedia item = new LocalMedia();
            item.setRealPath(photo.getPath());
            item.setPath(SdkVersionUtils.checkedAndroid_Q() ? photoUri.toString() : photo.getPath());
            item.setMimeType("image/jpeg");
            item.setChooseModel(MediaTypeConfig.ofImage());
            media.add(0, item);
            toggle(item);
        } else if (requestCode == UCrop.REQUEST_CROP) {
            if (resultCode == RESULT_OK) {
                cropping.get(cropIndex).setCutPath(UCrop.getOutput(data).getPath());
            }
            cropNext(cropIndex + 1);
        }
    }

    /** Crops the next picture of the choice from index on; once none is left, hands the choice over. */
    private void cropNext(int index) {
        for (cropIndex = index; cropIndex < cropping.size(); cropIndex++) {
            LocalMedia item = cropping.get(cropIndex);
            if (!MediaTypeConfig.isHasVideo(item.getMimeType())) {
                File dir = new File(getCacheDir(), "picture_crop");
                dir.mkdirs();
                Uri source = item.getPath().startsWith("content://") ? Uri.parse(item.getPath()) : Uri.fromFile(new File(item.getPath()));
                UCrop.of(source, Uri.fromFile(new File(dir, System.currentTimeMillis() + "_" + cropIndex + ".jpg"))).start(this);
                return;
            }
        }
        handOver(cropping);
    }

    /** The preview page of a picture (shown by the image engine) or a video (playing); a tap closes it. */
    private void preview(LocalMedia item) {
        Dialog page = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View view;
        if (MediaTypeConfig.isHasVideo(item.getMimeType())) {
            VideoView video = new VideoView(this);
            video.setVideoURI(Uri.parse(item.getPath()));
            video.start();
            view = video;
        } else {
            ImageView image = new ImageView(this);
            if (model.imageEngine != null) {
                model.imageEngine.loadImage(this, item.getPath(), image);
            }
            view = image;
        }
        view.setOnClickListener(v -> page.dismiss());
        page.setContentView(view);
        page.show();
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
                item.setPath(SdkVersionUtils.checkedAndroid_Q() ? uri.toString() : cursor.getString(1));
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
        int colour = canComplete() ? model.style.pictureCompleteTextColor : model.style.pictureUnCompleteTextColor;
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

    /** Completes the choice: each picture cropped first when the selection asks for it. */
    private void complete() {
        if (answered || !canComplete()) {
            return;
        }
        answered = true;
        doneView.setEnabled(false);
        if (model.crop) {
            cropping = new ArrayList<>(chosen);
            cropNext(0);
        } else {
            handOver(new ArrayList<>(chosen));
        }
    }

    /**
     * Hands the choice over: compressed first when the selection asks for it, else on Android 10
     * and later with a copy of each item in the app's cache, or its crop (LocalMedia.getAndroidQToPath()).
     */
    private void handOver(final List<LocalMedia> result) {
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
        } else if (SdkVersionUtils.checkedAndroid_Q()) {
            new Thread(() -> {
                for (LocalMedia item : result) {
                    item.setAndroidQToPath(item.isCut() ? item.getCutPath() : copyToCache(item));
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
            if (model.style.pictureCheckedStyle != 0) {
                check.setBackgroundResource(model.style.pictureCheckedStyle);
            }
        }

        /** The camera cell: the word on a plain cell, a tap takes a picture. */
        void bindCamera() {
            image.setImageDrawable(null);
            View.OnClickListener take = v -> takePicture();
            itemView.setOnClickListener(take);
            image.setOnClickListener(take);
            check.setVisibility(View.GONE);
            duration.setVisibility(View.VISIBLE);
            duration.setText(R.string.picture_take_picture);
            itemView.setAlpha(1f);
        }

        void bind(final LocalMedia item) {
            if (model.imageEngine != null) {
                model.imageEngine.loadGridImage(itemView.getContext(), item.getPath(), image);
            }
            boolean video = MediaTypeConfig.isHasVideo(item.getMimeType());
            check.setVisibility(View.VISIBLE);
            duration.setVisibility(video ? View.VISIBLE : View.GONE);
            duration.setText(DateUtils.formatDurationTime(item.getDuration()));
            int place = chosen.indexOf(item);
            check.setSelected(place >= 0);
            check.setText(place >= 0 && model.style.isOpenCheckNumStyle ? String.valueOf(place + 1) : "");
            boolean masked = model.maxSelectEnabledMask && place < 0 && chosen.size() >= model.maxSelectNum;
            itemView.setAlpha(masked ? 0.5f : 1f);
            itemView.setOnClickListener(v -> toggle(item));
            check.setOnClickListener(v -> toggle(item));
            boolean preview = video ? model.previewVideo : model.previewImage;
            image.setOnClickListener(v -> {
                if (preview) {
                    preview(item);
                } else {
                    toggle(item);
                }
            });
        }
    }
}
