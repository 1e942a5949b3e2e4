package io.github.sytabex.srgamejni;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.IStub;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ObbDownloaderTest {

    @Test
    public void downloadStatesProgressAndRequestsReachUnity() throws Exception {
        Field instance = ObbDownloader.class.getDeclaredField("_obbDownloader");
        instance.setAccessible(true);
        instance.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new UnityPlayer(activity);
        // Android creates the service for its start; binding to it yields its messenger.
        ObbDownloadService service = Robolectric.buildService(ObbDownloadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ObbDownloadService.class), service.onBind(new Intent()));

        PrintStream original = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            // No expansion file: the service is started and the client bound to it.
            ObbDownloader downloader = ObbDownloader.GetInstance();
            downloader.FetchObb("BASE64KEY", new byte[]{1, 42, -12});
            Intent start = shadowOf(app).getNextStartedService();
            assertEquals(ObbDownloadService.class.getName(), start.getComponent().getClassName());
            idle();
            // The licence check: the stand-in licence server refuses.
            service.onStartCommand(start, 0, 1);
            idle();

            // Progress, as the service reports it while downloading.
            Field stub = ObbDownloader.class.getDeclaredField("_downloaderClientStub");
            stub.setAccessible(true);
            DownloaderClientMarshaller.CreateProxy(((IStub) stub.get(downloader)).getMessenger())
                    .onDownloadProgress(new DownloadProgressInfo(10240, 5120, 3000, 2.5f));
            idle();

            downloader.RequestPauseDownload();
            idle();
            downloader.RequestContinueDownload();
            idle();
            // Continuing starts the service again, which checks the licence again.
            service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
            idle();
            downloader.RequestAbortDownload();
            idle();
        } finally {
            System.setOut(original);
        }

        String receiver = "UnitySendMessage PlatformCallReceiver ";
        List<String> lines = out.toString().lines().filter(l -> l.startsWith(receiver))
                .map(l -> l.substring(receiver.length())).collect(Collectors.toList());
        assertEquals(Arrays.asList(
                "OnObbDownLoadStateChanged {2}",
                "OnObbDownLoadStateChanged {15}",
                "OnObbDownLoadProgress {5120};{10240};{3000};{2.5}",
                "OnObbDownLoadStateChanged {7}",
                "OnObbDownLoadStateChanged {2}",
                "OnObbDownLoadStateChanged {15}",
                "OnObbDownLoadStateChanged {18}"), lines);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
