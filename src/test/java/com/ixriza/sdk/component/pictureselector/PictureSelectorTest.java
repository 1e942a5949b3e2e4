package com.ixriza.sdk.component.pictureselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixriza.picture.lib.PictureSelectorActivity;
import com.ixriza.picture.lib.config.MediaTypeConfig;
import com.ixriza.picture.lib.entity.LocalMedia;
import com.ixriza.sdk.component.pictureselector.adapter.GridImageAdapter;
import com.ixriza.sdk.media.CropScreen;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * The picture selector as its callers open it: PictureSelector's SimpleActivity (with its camera
 * cell, preview pages and crop), and PhotoFragmentActivity with its grid, over the device's pictures (a media store holding two
 * JPEG files); PicturePress on one picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class PictureSelectorTest {

    private Application app;
    private final List<File> pictures = new ArrayList<>();
    private final List<List<String>> answers = new ArrayList<>();
    private SimpleActivity simple;

    /** The device's media store: the pictures above, newest first. */
    public static class MediaStoreProvider extends ContentProvider {
        List<File> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < files.size(); i++) {
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    switch (projection[c]) {
                        case MediaStore.MediaColumns._ID:
                            row[c] = i + 1;
                            break;
                        case MediaStore.MediaColumns.DATA:
                            row[c] = files.get(i).getPath();
                            break;
                        case MediaStore.MediaColumns.MIME_TYPE:
                            row[c] = "image/jpeg";
                            break;
                        case MediaStore.Files.FileColumns.MEDIA_TYPE:
                            row[c] = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
                            break;
                        default:
                            row[c] = 0;
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File file = files.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 2; i++) {
            File file = new File(app.getFilesDir(), "photo" + i + ".jpg");
            jpeg(file, 600, 400, i);
            pictures.add(file);
        }
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY).files = pictures;
    }

    /**
     * openPictureSelector (at most 4, compressed): SimpleActivity opens the selector screen, the
     * user chooses both pictures and completes, crops each on uCrop's crop screen, and the caller
     * gets the crops (small pictures, so left uncompressed).
     */
    @Test
    @Config(shadows = CropScreen.SelfSetMatrix.class)
    public void simpleActivityReturnsTheChosenPicturesCropped() throws Exception {
        for (int i = 0; i < pictures.size(); i++) {
            jpeg(pictures.get(i), 60, 40, i);
        }
        PictureSelectorActivity selector = openedBySimpleActivity();
        RecyclerView grid = selector.findViewById(com.ixriza.picture.lib.R.id.picture_grid);
        assertEquals(3, grid.getAdapter().getItemCount());
        checkMark(grid, 2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        checkMark(grid, 1).performClick();
        TextView done = selector.findViewById(com.ixriza.picture.lib.R.id.picture_done);
        assertEquals("Done (2/4)", done.getText().toString());
        done.performClick();

        List<String> crops = new ArrayList<>();
        for (String picture : List.of("content://media/external/images/media/2", "content://media/external/images/media/1")) {
            ShadowActivity.IntentForResult request = shadowOf(selector).getNextStartedActivityForResult();
            assertEquals(Uri.parse(picture), request.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
            Intent result = CropScreen.crop(Robolectric.buildActivity(UCropActivity.class, request.intent).setup().get());
            crops.add(UCrop.getOutput(result).getPath());
            shadowOf(selector).receiveResult(request.intent, Activity.RESULT_OK, result);
        }

        await(() -> !answers.isEmpty());
        assertEquals(crops, answers.get(0));
        assertTrue(selector.isFinishing());
        assertTrue(simple.isFinishing());
    }

    /** SimpleActivity's camera cell: once the camera is allowed, the camera app's picture joins the grid, chosen. */
    @Test
    public void cameraCellAddsTheTakenPictureChosen() throws Exception {
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "com.example.camera";
        cameraApp.activityInfo.name = "com.example.camera.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
        PictureSelectorActivity selector = openedBySimpleActivity();
        RecyclerView grid = selector.findViewById(com.ixriza.picture.lib.R.id.picture_grid);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(selector).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        selector.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult camera = shadowOf(selector).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        try (OutputStream out = app.getContentResolver().openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", out);
        }
        shadowOf(selector).receiveResult(camera.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, grid.getAdapter().getItemCount());
        TextView done = selector.findViewById(com.ixriza.picture.lib.R.id.picture_done);
        assertEquals("Done (1/4)", done.getText().toString());
    }

    /** With no camera app on the device (a start would fail), the camera cell takes no picture and the selector stays open. */
    @Test
    public void cameraCellWithNoCameraAppTakesNothing() throws Exception {
        PictureSelectorActivity selector = openedBySimpleActivity();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app).checkActivities(true);
        RecyclerView grid = selector.findViewById(com.ixriza.picture.lib.R.id.picture_grid);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(3, grid.getAdapter().getItemCount());
        assertFalse(selector.isFinishing());
    }

    /**
     * A tapped picture opens its preview page, which a tap closes; nothing is chosen by it. Its
     * check mark chooses it, and a second tap unchooses it.
     */
    @Test
    public void tappedPictureOpensItsPreviewPageAndItsCheckMarkChoosesIt() throws Exception {
        PictureSelectorActivity selector = openedBySimpleActivity();
        RecyclerView grid = selector.findViewById(com.ixriza.picture.lib.R.id.picture_grid);
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(com.ixriza.picture.lib.R.id.picture_item_image).performClick();
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page.isShowing());
        View picture = ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(picture instanceof ImageView);
        picture.performClick();
        assertFalse(page.isShowing());
        TextView done = selector.findViewById(com.ixriza.picture.lib.R.id.picture_done);
        assertEquals("Done", done.getText().toString());
        checkMark(grid, 1).performClick();
        assertEquals("Done (1/4)", done.getText().toString());
        checkMark(grid, 1).performClick();
        assertEquals("Done", done.getText().toString());
    }

    /** Backing out of the selector closes SimpleActivity too, and the caller gets no paths. */
    @Test
    public void cancelledSelectorClosesSimpleActivityWithNoPaths() throws Exception {
        PictureSelectorActivity selector = openedBySimpleActivity();
        selector.findViewById(com.ixriza.picture.lib.R.id.picture_cancel).performClick();
        assertEquals(Collections.singletonList(null), answers);
        assertTrue(simple.isFinishing());
    }

    /**
     * PhotoFragmentActivity's grid starts with its add cell; the selector asks for the storage
     * permission on the activity, opens once it is allowed, and the chosen picture joins the grid.
     */
    @Test
    public void photoFragmentGridShowsThePictureChosenOnceAllowed() throws Exception {
        PhotoFragmentActivity activity = Robolectric.buildActivity(PhotoFragmentActivity.class).setup().visible().get();
        RecyclerView grid = (RecyclerView) activity.getSupportFragmentManager().findFragmentByTag("picture").getView();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.fiv).performClick();

        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        PictureSelectorActivity selector = selectorScreen();
        RecyclerView choices = selector.findViewById(com.ixriza.picture.lib.R.id.picture_grid);
        checkMark(choices, 0).performClick();
        selector.findViewById(com.ixriza.picture.lib.R.id.picture_done).performClick();

        GridImageAdapter adapter = (GridImageAdapter) grid.getAdapter();
        await(() -> adapter.getItemCount() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        LocalMedia chosen = adapter.getData().get(0);
        assertEquals(pictures.get(0).getPath(), chosen.getRealPath());
        assertTrue(new File(chosen.getAndroidQToPath()).isFile());
        View picture = grid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, picture.findViewById(R.id.iv_del).getVisibility());
        assertEquals(View.GONE, picture.findViewById(R.id.tv_duration).getVisibility());
        assertEquals(View.INVISIBLE, grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_del).getVisibility());
    }

    /** PicturePress compresses one picture into bytes within the size asked for (KB). */
    @Test
    public void picturePressCompressesOnePicture() throws Exception {
        List<byte[]> results = new ArrayList<>();
        PicturePress.asynchPressImage(app, pictures.get(0).getPath(), 100, 100, 20, new PicturePress.GetPressPathCallback() {
            @Override
            public void getByte(byte[] bytes) {
                results.add(bytes);
            }

            @Override
            public void happenError(byte[] bytes) {
                throw new AssertionError("press failed");
            }
        });
        await(() -> !results.isEmpty());
        assertNotNull(results.get(0));
        assertTrue(results.get(0).length > 0 && results.get(0).length <= 20 * 1024);
    }

    /** Two compressions started together: each caller gets its own answer. */
    @Test
    public void picturePressAnswersEachCaller() throws Exception {
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        PicturePress.asynchPressImage(app, pictures.get(0).getPath(), 100, 100, 20, pressAnswers(first));
        PicturePress.asynchPressImage(app, pictures.get(1).getPath(), 100, 100, 20, pressAnswers(second));
        await(() -> !first.isEmpty() && !second.isEmpty());
        assertEquals(List.of("bytes"), first);
        assertEquals(List.of("bytes"), second);
    }

    /** A picture that does not exist: the caller is told of the failure. */
    @Test
    public void picturePressReportsAMissingPicture() {
        List<String> told = new ArrayList<>();
        PicturePress.asynchPressImage(app, new File(app.getFilesDir(), "none.jpg").getPath(), 100, 100, 20, pressAnswers(told));
        assertEquals(List.of("error"), told);
    }

    private static PicturePress.GetPressPathCallback pressAnswers(final List<String> answers) {
        return new PicturePress.GetPressPathCallback() {
            @Override
            public void getByte(byte[] bytes) {
                answers.add("bytes");
            }

            @Override
            public void happenError(byte[] bytes) {
                answers.add("error");
            }
        };
    }

    /** openPictureSelector (images, at most 4, compressed): SimpleActivity opens the selector screen. */
    private PictureSelectorActivity openedBySimpleActivity() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        PictureSelector.openPictureSelector(app, MediaTypeConfig.ofImage(), 9, true, new PictureSelector.GetPathsCallback() {
            @Override
            public void getPaths(List<String> chosen) {
                answers.add(chosen);
            }

            @Override
            public void hasPermission(boolean isPermission) {
            }
        });
        simple = Robolectric.buildActivity(SimpleActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        return selectorScreen();
    }

    /** The check mark on the picture at this place of the selector's grid. */
    private static View checkMark(RecyclerView grid, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(com.ixriza.picture.lib.R.id.picture_item_check);
    }

    private PictureSelectorActivity selectorScreen() {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PictureSelectorActivity.class.getName(), started.getComponent().getClassName());
        PictureSelectorActivity selector = Robolectric.buildActivity(PictureSelectorActivity.class, started).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return selector;
    }

    /** A JPEG of noise, large enough (about 200 KB) to be compressed. */
    private static void jpeg(File file, int width, int height, int seed) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(seed);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, random.nextInt(0xFFFFFF));
            }
        }
        ImageIO.write(image, "jpg", file);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
