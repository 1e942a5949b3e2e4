package io.github.sytabex.srgamejni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DeviceHelperTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    @Config(qualifiers = "fr-rFR")
    public void deviceFactsForUnity() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new UnityPlayer(activity);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9a1c3e5f7b2d4c6e");

        assertEquals("FR", DeviceHelper.getDeviceCountry());
        assertEquals("9a1c3e5f7b2d4c6e", DeviceHelper.getDeviceUid());
        // No cutout on this screen.
        assertArrayEquals(new int[]{0, 0, 0, 0}, DeviceHelper.getDisplayCutout());

        // Plain files only, '|' between names; a missing folder gives "".
        File dir = folder.newFolder("bundles");
        new File(dir, "a.bundle").createNewFile();
        new File(dir, "b.bundle").createNewFile();
        new File(dir, "sub").mkdir();
        String[] names = DeviceHelper.getDirFileNames(dir.getPath()).split("\\|");
        Arrays.sort(names);
        assertArrayEquals(new String[]{"a.bundle", "b.bundle"}, names);
        assertEquals("", DeviceHelper.getDirFileNames(new File(dir, "none").getPath()));
    }
}
