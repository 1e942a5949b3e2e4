package com.ixriza.sdk.component.preload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class SonicEngineTest {

    private final MockWebServer server = new MockWebServer();

    /**
     * The engine and its cache manager are process-wide; the social module may have made them in an
     * earlier test, on that test's Application.
     */
    @Before
    public void forgetEarlierEngine() throws Exception {
        CacheManager.resetInstance();
        Field instance = SonicEngine.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * The manifest lists global, lang and per-game files. The files of this game and the page
     * itself land under <cacheDir>/preload/md5(page)/md5(url); another game's file is not fetched,
     * and a file the server lacks leaves nothing behind and is reported.
     */
    @Test
    public void preloadDownloadsTheManifestFilesIntoTheCacheDir() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.equals("/h5/mainfest.json")) {
                    String base = server.url("/h5/").toString();
                    return new MockResponse().setBody("{\"global\":[\"" + base + "app.js\"],"
                            + "\"lang\":{\"en\":[\"" + base + "en.css\"]},"
                            + "\"game\":{\"1001\":[\"" + base + "logo.png\",\"" + base + "gone.png\"],"
                            + "\"2002\":[\"" + base + "other.png\"]}}");
                }
                if (path.equals("/h5/gone.png")) {
                    return new MockResponse().setResponseCode(404);
                }
                return new MockResponse().setBody("body of " + path);
            }
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        final List<String> reports = new CopyOnWriteArrayList<>();
        SonicEngine.init(app, SonicConfig.SonicConfigBuilder.newBuilder()
                .setEventProvider(new EventReportProvider() {
                    @Override
                    public void report(String where, String what, String exception) {
                        reports.add(where + " " + what);
                    }
                })
                .build());

        String page = server.url("/h5/").toString() + "?version=3";
        SonicEngine.getInstance().preload(page, "1001", "3");

        HttpUrl base = server.url("/h5/");
        File dir = new File(app.getCacheDir(), "preload/"
                + SonicUtils.md5(base.scheme() + base.host() + ":" + base.port() + "/h5/"));
        String[] expected = {page, base + "app.js", base + "en.css", base + "logo.png"};
        String gone = base + "gone.png";
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline
                && (!allExist(dir, expected) || reports.isEmpty() || server.getRequestCount() < 6)) {
            Thread.sleep(20);
        }
        for (String url : expected) {
            String body = new String(Files.readAllBytes(new File(dir, SonicUtils.md5(url)).toPath()),
                    StandardCharsets.UTF_8);
            assertEquals("body of " + HttpUrl.get(url).encodedPath()
                    + (url.equals(page) ? "?version=3" : ""), body);
        }
        assertFalse(new File(dir, SonicUtils.md5(gone)).exists());
        assertEquals("[Resource|startDownload " + gone + "]", reports.toString());
        // manifest, page, app.js, en.css, logo.png, gone.png: nothing for the other game
        assertEquals(6, server.getRequestCount());
        assertEquals(expected.length, dir.list().length);
    }

    private static boolean allExist(File dir, String[] urls) {
        for (String url : urls) {
            if (!new File(dir, SonicUtils.md5(url)).exists()) {
                return false;
            }
        }
        return true;
    }
}
