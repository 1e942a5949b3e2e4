package io.github.sytabex.srgamejni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FileServiceTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The service keeps its handles for the process: start each test without them.
        for (String name : new String[]{"_assetMgr", "_obbFile", "_obbInitFailed"}) {
            Field field = FileService.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("_obbInitFailed") ? (Object) false : null);
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        new UnityPlayer(activity);
    }

    @Test
    public void readsApkAssets() throws Exception {
        byte[] config = Files.readAllBytes(Paths.get("src/main/assets/onemt-sdk-config.json"));
        assertTrue(FileService.Exists("onemt-sdk-config.json"));
        assertArrayEquals(config, FileService.ReadBytes("onemt-sdk-config.json", false));
        assertFalse(FileService.Exists("missing.bundle"));
        assertEquals(0, FileService.ReadBytes("missing.bundle", false).length);
    }

    @Test
    public void readsTheMainExpansionFileOnceItIsThere() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // No expansion file yet: not ready, and reads give up without retrying.
        assertFalse(FileService.IsObbReady());
        assertFalse(FileService.ExistsInObb("ui/main.bundle"));

        // main.<versionCode>.<package>.obb, as the downloader leaves it; entries under assets/.
        String pkg = activity.getPackageName();
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg + "/main.1." + pkg + ".obb");
        obb.getParentFile().mkdirs();
        byte[] bundle = "unity bundle bytes".getBytes(StandardCharsets.UTF_8);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            zip.putNextEntry(new ZipEntry("assets/ui/main.bundle"));
            zip.write(bundle);
            zip.closeEntry();
        }

        // IsObbReady opens it again; then the entries are found and read.
        assertTrue(FileService.IsObbReady());
        assertTrue(FileService.ExistsInObb("ui/main.bundle"));
        assertFalse(FileService.ExistsInObb("ui/missing.bundle"));
        assertArrayEquals(bundle, FileService.ReadBytesFromObb("ui/main.bundle", false));
        assertEquals(0, FileService.ReadBytesFromObb("ui/missing.bundle", false).length);

        CRC32 crc = new CRC32();
        crc.update(bundle);
        assertArrayEquals(new long[]{crc.getValue(), -1},
                FileService.GetZipFileEntriesCrc(obb.getPath(), "assets/ui/main.bundle", "assets/none"));
    }

    @Test
    public void readsALargeCompressedBundleWhole() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String pkg = activity.getPackageName();
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg + "/main.1." + pkg + ".obb");
        obb.getParentFile().mkdirs();
        // Random bytes don't compress: the inflating stream gives them a few kilobytes a read.
        byte[] bundle = new byte[256 * 1024];
        new Random(7).nextBytes(bundle);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            zip.putNextEntry(new ZipEntry("assets/ui/big.bundle"));
            zip.write(bundle);
            zip.closeEntry();
        }

        assertArrayEquals(bundle, FileService.ReadBytesFromObb("ui/big.bundle", false));
    }
}
